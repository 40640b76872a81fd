/*
 * Lists the user's merged records page by page, opens a record's detail screen when it is tapped,
 * and offers a title button that starts building a new merge. A ClassicSmoothRefreshLayout drives
 * loading: pull-to-refresh resets pageNum to 1, load-more reuses the current pageNum, and both
 * call getData. getData replaces the list for page 1 and appends rows for later pages. The
 * activity listens on the default EventBus from onCreate until onDestroy and reloads the first
 * page when an UpdateRecordEvent marks a merge. Whenever the list ends up empty, the empty layout
 * is shown and the title's right button is hidden.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.MergeAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.UpdateRecordEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MergeRecordInfo;
import com.belrerio.mema.network.bean.request.MotionInfoRequest;
import com.belrerio.mema.network.bean.response.MergeResponse;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MergeRecordActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;

    private MergeAdapter mergeAdapter;
    /**
     * This is the next page to request, counting from 1. It advances only after a successful reply
     * reports more pages, so a failed load-more asks for the same page again.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_record);

        initView();

        ctvTitle.setBackClick(this);
        // The title's right view starts a new merge; it has no ride yet, so its picks are kept
        // under id 0 through the select, sort and preview screens.
        ctvTitle.setRightDraw(R.drawable.ic_merge_end);
        ctvTitle.setRightClick(v -> {
            Intent intent = new Intent(getContext(), SelectRecordActivity.class);
            intent.putExtra("motionId", 0L);
            startActivity(intent);
        });

        mergeAdapter = new MergeAdapter(R.layout.item_merge);
        mergeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                MergeRecordInfo recordInfo = mergeAdapter.getItem(position);
                Intent intent = new Intent(getContext(), DetailsHomeActivity.class);
                intent.putExtra("motionId", recordInfo.getId());
                intent.putExtra("isMerge", true);
                startActivity(intent);

            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(mergeAdapter);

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
        // Load-more stays off while the rows do not fill the screen, so a short first page does
        // not at once trigger a request for page 2.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // autoRefresh starts the first load through onRefreshing, which resets pageNum and calls
        // getData, so no direct call is needed here.
        srContent.autoRefresh();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception. onDestroy undoes this registration.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void getData(){
        MotionInfoRequest request = new MotionInfoRequest();
        request.setSession(getSession());
        request.setPageNum(pageNum);
        request.setPageSize(10);
        RetrofitUtils.getApiUrl()
                .queryMergeMotionList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<MergeResponse>() {
                    @Override
                    public void onSuccess(MergeResponse mergeResponse) {
                        if(mergeResponse != null){
                            // At this point pageNum still names the page just requested, because
                            // it is advanced only further down.
                            if(pageNum == 1){
                                mergeAdapter.setList(mergeResponse.getRows());
                            }else {
                                mergeAdapter.addData(mergeResponse.getRows());
                            }

                            // For example, with pages = 3 and pageNum = 1 in the reply, pageNum
                            // becomes 2 for the next load-more. Once the reply says pageNum 3,
                            // no-more-data is set and pageNum stays at 3.
                            if(mergeResponse.getPageNum() >= mergeResponse.getPages()){
                                srContent.setEnableNoMoreData(true);
                            }else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = mergeResponse.getPageNum()+1;
                            }
                        }
                        // This is checked after every successful call, including one with a null
                        // body, so the right button is hidden whenever nothing is listed.
                        if(mergeAdapter.getData().size() == 0){
                            mergeAdapter.setEmptyView(R.layout.empty_record);
                            ctvTitle.setRightGone();
                        }else {
                            ctvTitle.setRightVisible();
                        }
                        srContent.refreshComplete(200);
                    }

                    @Override
                    public void onFailure(int code, int req) {
                        srContent.refreshComplete(200);
                        // Only a failed first page clears the list. A failed later page keeps the
                        // rows already loaded, and the right button stays visible.
                        if(pageNum == 1){
                            mergeAdapter.setList(null);
                        }
                        if(mergeAdapter.getData().size() == 0){
                            mergeAdapter.setEmptyView(R.layout.empty_record);
                            ctvTitle.setRightGone();
                        }else {
                            ctvTitle.setRightVisible();
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread. Events whose isMerge is false are ignored, and a merge event
     * reloads from page 1, which replaces the current rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordEvent(UpdateRecordEvent event){
        if(event != null){
            if(event.isMerge()){
                pageNum = 1;
                getData();
            }
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        srContent = findViewById(R.id.sr_content);
        rvContent = findViewById(R.id.rv_content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
