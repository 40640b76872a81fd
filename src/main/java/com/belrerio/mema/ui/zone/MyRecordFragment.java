/*
 * Shows one user's rides in a pull-to-refresh list that pages through the server's
 * listPersonCyclinInfo call. Loading starts only when the tab is first visible: a listener is
 * attached and an automatic refresh is fired, which asks for page 1. pageNum is the state shared
 * between the listener and the response handlers. Refresh resets it to 1 so the answer replaces
 * the list, and each successful answer with more pages moves it on so load-more appends. setUserId
 * and setNickName must be called before the tab is shown, because both the request and the ride
 * screen read them.
 */
package com.belrerio.mema.ui.zone;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.PersonalRecordAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.db.entity.MotionInfoEntity;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.PersonCycleRequest;
import com.belrerio.mema.network.bean.response.MotionInfoResponse;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

/**
 * Profile tab with one user's rides, 20 a page, newest first as the server sends them. A tap opens
 * the ride.
 */
public class MyRecordFragment extends BaseFragment {
    private ClassicSmoothRefreshLayout srContent;
    private PersonalRecordAdapter recordAdapter;
    private long userId;
    private String nickName;
    /**
     * Page to ask for next; 1 means the answer replaces the list instead of being appended.
     */
    private int pageNum = 1;

    /** Set before the tab is first shown. */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /** The owner's name, passed on to the ride screen. */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_my_bike, container, false);
        srContent = view.findViewById(R.id.sr_content);
        RecyclerView rvContent = view.findViewById(R.id.rv_content);
        recordAdapter = new PersonalRecordAdapter(context);
        recordAdapter.setOnItemClickListener((adapter, v, position) -> {
            // Repeated taps in quick succession are ignored, so only one ride screen opens.
            if (isFastClick()) return;
            MotionInfoEntity info = recordAdapter.getItem(position);
            Intent intent = new Intent(context, DetailsHomeActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("nickName", nickName);
            intent.putExtra("motionId", info.getId());
            intent.putExtra("title", info.getMotionName());
            intent.putExtra("type", info.getMotionType());
            // The ride screen gets a boolean; only a mergeData of exactly 1 counts as merged.
            intent.putExtra("isMerge", info.getMergeData() == 1);
            startActivity(intent);
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(recordAdapter);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Load-more stays off while the rows do not fill the screen, so a short list never asks
        // for page 2 on its own.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // The reset must come before the request, so that onSuccess takes the setList
                // branch and swaps out the old rows.
                pageNum = 1;
                getRecords();
            }

            @Override
            public void onLoadingMore() {
                getRecords();
            }
        });
        // Runs onRefreshing, so the first page is fetched as soon as the tab first becomes
        // visible.
        srContent.autoRefresh();
    }

    private void getRecords() {
        PersonCycleRequest request = new PersonCycleRequest();
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setUserId(userId);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().listPersonCyclinInfo(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<MotionInfoResponse>() {
                    @Override
                    public void onSuccess(MotionInfoResponse data) {
                        // Both result paths end the refresh or load-more indicator first, whatever
                        // the data holds.
                        srContent.refreshComplete(200);
                        if (data != null) {
                            if (pageNum == 1) {
                                // On page 1 the rows replace the list even when they are null,
                                // which leaves it empty.
                                recordAdapter.setList(data.getRows());
                            } else if (data.getRows() != null) {
                                recordAdapter.addData(data.getRows());
                            }
                            // The next page is asked for only while the server has more.
                            srContent.setEnableNoMoreData(data.getPageNum() >= data.getPages());
                            // For example, page 2 of 3 sets pageNum to 3 and keeps load-more on;
                            // page 3 of 3 leaves pageNum as it was, and no more data is flagged.
                            if (data.getPageNum() < data.getPages()) {
                                pageNum = data.getPageNum() + 1;
                            }
                        }
                        // The empty layout is attached only when nothing at all is listed after
                        // this answer.
                        if (recordAdapter.getData().isEmpty()) {
                            recordAdapter.setEmptyView(R.layout.empty_person_record);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the list. A failed later page keeps the rows
                        // and pageNum as they were, so the next load-more asks for the same page
                        // again.
                        if (pageNum == 1) {
                            recordAdapter.setList(null);
                            recordAdapter.setEmptyView(R.layout.empty_person_record);
                        }
                    }
                });
    }
}
