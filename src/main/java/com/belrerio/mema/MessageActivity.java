/*
 * Shows the current session's notices in a paged pull-to-refresh list and lets the user open, mark
 * read or delete them. onCreate wires the adapter, title bar and refresh layout, then autoRefresh
 * fires onRefreshing, which sets pageNum to 1 and calls getData; load-more calls getData with
 * whatever pageNum the last successful response left. pageNum is shared state: getData replaces
 * the list when it is 1 and appends otherwise, and every full reload (pull-down, delete all, push
 * event) resets it to 1 first. After each list change the title's settings button is shown only
 * when rows exist. EventBus registration spans onCreate to onDestroy so pushes trigger reloads.
 */
package com.belrerio.mema;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belrerio.mema.adapter.MessageAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.SlideRecyclerView;
import com.belrerio.mema.dialog.MsgSettingDialog;
import com.belrerio.mema.eventbus.PushNotifyEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.Message;
import com.belrerio.mema.network.bean.NewsInfo;
import com.belrerio.mema.network.bean.request.CommunityDetailRequest;
import com.belrerio.mema.network.bean.request.DelNoticeRequest;
import com.belrerio.mema.network.bean.request.MessageRequest;
import com.belrerio.mema.network.bean.request.UpdateNoticeRequest;
import com.belrerio.mema.network.bean.response.MessageResponse;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GsonUtils;
import com.belrerio.mema.utils.ItemDecorationPowerful;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private ClassicSmoothRefreshLayout srContent;
    private SlideRecyclerView rvContent;
    private MessageAdapter messageAdapter;
    /**
     * Next page to request, starting at 1; it only advances after a successful response that
     * reports more pages.
     */
    private int pageNum = 1;
    private NotificationManager mNotificationManager;
    /**
     * Recreated on every settings click; kept in a field so onDestroy can close the latest one,
     * and it is still null if settings were never opened.
     */
    private MsgSettingDialog msgSettingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        ctvTitle.setBackClick(this);
        // The settings button starts hidden; getData reveals it only once the list has rows, so
        // bulk actions are not offered before the first load.
        ctvTitle.setRightGone();
        ctvTitle.setRightDraw(R.drawable.ic_msg_setting);
        ctvTitle.setRightClick(view -> showMsgSettingDialog());

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        messageAdapter = new MessageAdapter(this);
        // Only these two child ids reach the child-click listener: the avatar opens the sender's
        // zone and the delete view removes the notice on the server.
        messageAdapter.addChildClickViewIds(R.id.iv_avatar, R.id.view_delete);
        messageAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_avatar) {
                if (!isFastClick()) {
                    Intent intent = new Intent(this, PersonalZoneActivity.class);
                    intent.putExtra("userId", messageAdapter.getItem(position).getOperateUserId());
                    startActivity(intent);
                }
            } else if (view.getId() == R.id.view_delete) {
                delNotice(position);
            }
        });

        messageAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (isFastClick()) return;
            // The read mark is sent before branching on the type, so every tapped notice is marked
            // read even if its type opens nothing; for types 1 to 3 getCommunityData marks it
            // again after the post loads.
            markNoticeRead(position);

            Message message = messageAdapter.getItem(position);
            if (message.getOperateType() == 4) {
                Intent intent = new Intent(getContext(), FAFActivity.class);
                intent.putExtra("userId", getUserId_2());
                intent.putExtra("index", 1);
                startActivity(intent);
                
            } else if (message.getOperateType() == 5){
                // Type 5 carries its payload as JSON in dataParam; if parsing yields null, no
                // screen opens.
                Message.HelpMsgInfo helpMsgInfo = GsonUtils.json2Bean(message.getDataParam(), Message.HelpMsgInfo.class);
                if (helpMsgInfo != null) {
                    Intent intent = new Intent(getContext(), HelpMapActivity.class);
                    intent.putExtra("latlon", helpMsgInfo.getLatlon());
                    startActivity(intent);
                }
                
            } else if (message.getOperateType() == 1 || message.getOperateType() == 2 || message.getOperateType() == 3) {
                // Types 1 to 3 need the community post fetched first; navigation happens in
                // getCommunityData's success callback.
                getCommunityData(message.getTypeDataId(), position);
            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, getResColor(R.color.white), dipToPx(15)));
        rvContent.setAdapter(messageAdapter);
        // Change duration 0 removes the item-change crossfade when rows are rebound after a
        // read-status update.
        if (rvContent.getItemAnimator() != null) {
            rvContent.getItemAnimator().setChangeDuration(0);
        }

        // Load-more is enabled here, but the setting further down suppresses it while the rows do
        // not fill the screen.
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onLoadingMore() {
                getData();
            }

            @Override
            public void onRefreshing() {
                // A pull-down restarts at page 1 so getData replaces the rows rather than
                // appending.
                pageNum = 1;
                getData();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Starts the first load through onRefreshing, so the initial fetch also uses page 1.
        srContent.autoRefresh();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Requests page pageNum with 20 rows. Page 1 replaces the adapter data and later pages append.
     * If the response's pageNum is at or past its pages count, no-more-data is set and pageNum
     * stays; otherwise pageNum becomes the response's pageNum plus 1. Example: a response with
     * pageNum 2 of 5 pages sets pageNum to 3 for the next load-more.
     */
    private void getData() {
        MessageRequest request = new MessageRequest();
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .selectNoticeList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<MessageResponse>() {
                    @Override
                    public void onSuccess(MessageResponse response) {
                        if (response != null) {
                            if (pageNum == 1) {
                                messageAdapter.setList((response.getRows()));
                            } else {
                                messageAdapter.addData(response.getRows());
                            }
                            if (response.getPageNum() >= response.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = response.getPageNum() + 1;
                            }
                        }

                        // Runs even when the response is null, so the empty view and settings
                        // button always reflect the rows actually held.
                        if (messageAdapter.getData().size() == 0) {
                            messageAdapter.setEmptyView(R.layout.empty_message);
                            ctvTitle.setRightGone();
                        } else {
                            ctvTitle.setRightVisible();
                        }
                        // Both outcomes end the refresh or load-more indicator; without it the
                        // layout would stay in its loading state.
                        srContent.refreshComplete(200);
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the list; a failed later page keeps the rows
                        // shown and leaves pageNum unchanged, so the next load-more requests the
                        // same page again.
                        if (pageNum == 1) {
                            messageAdapter.setList(null);
                        }
                        if (messageAdapter.getData().size() == 0) {
                            messageAdapter.setEmptyView(R.layout.empty_message);
                            ctvTitle.setRightGone();
                        } else {
                            ctvTitle.setRightVisible();
                        }
                    }
                });
    }

    /**
     * Deletes one notice by sending its id as a one-element list, then removes the row at the
     * tap-time position, and only after the server confirms. On failure just the loading dialog is
     * closed and the row stays.
     */
    private void delNotice(int position) {
        showLoadingDialog();
        List<Long> ids = new ArrayList<>();
        ids.add(messageAdapter.getItem(position).getId());
        DelNoticeRequest delNoticeRequest = new DelNoticeRequest();
        delNoticeRequest.setId(ids);
        delNoticeRequest.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .delNotice(delNoticeRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        messageAdapter.removeAt(position);
                        messageAdapter.notifyDataSetChanged();
                        if (messageAdapter.getData().size() == 0) {
                            messageAdapter.setEmptyView(R.layout.empty_message);
                            ctvTitle.setRightGone();
                        } else {
                            ctvTitle.setRightVisible();
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Sends the same delete request with statusType 1 and no id list. On success the list is
     * reloaded from page 1 rather than cleared locally, so it shows whatever the server still
     * returns.
     */
    private void delAllNotice() {
        showLoadingDialog();
        DelNoticeRequest delNoticeRequest = new DelNoticeRequest();
        delNoticeRequest.setStatusType(1);
        delNoticeRequest.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .delNotice(delNoticeRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        pageNum = 1;
                        getData();
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Captures the Message object, not just the position, so the success callback sets readStatus
     * "1" on that object even if rows moved meanwhile; setList with the adapter's own data then
     * rebinds the rows to show it. Failures are ignored and the notice stays unread locally.
     */
    private void markNoticeRead(int pos) {
        List<Long> ids = new ArrayList<>();
        Message message = messageAdapter.getData().get(pos);
        ids.add(message.getId());
        UpdateNoticeRequest request = new UpdateNoticeRequest();
        request.setId(ids);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .markNoticeRead(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        message.setReadStatus("1");
                        messageAdapter.setList(messageAdapter.getData());
                        if (messageAdapter.getData().size() == 0) {
                            messageAdapter.setEmptyView(R.layout.empty_message);
                            ctvTitle.setRightGone();
                        } else {
                            ctvTitle.setRightVisible();
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                    }
                });
    }

    /**
     * Sends an empty id list with statusType 1. On success every loaded row is set to readStatus
     * "1" locally without refetching, and the app's posted system notifications are cancelled.
     */
    private void markAllNoticeRead() {
        showLoadingDialog();
        ArrayList<Long> ids = new ArrayList<>();
        UpdateNoticeRequest request = new UpdateNoticeRequest();
        request.setId(ids);
        request.setStatusType(1);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .markNoticeRead(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        for (Message item : messageAdapter.getData()) {
                            item.setReadStatus("1");
                        }
                        messageAdapter.setList(messageAdapter.getData());
                        if (messageAdapter.getData().size() == 0) {
                            messageAdapter.setEmptyView(R.layout.empty_message);
                            ctvTitle.setRightGone();
                        } else {
                            ctvTitle.setRightVisible();
                        }
                        // 关闭所有通知
                        mNotificationManager.cancelAll();
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Fetches the post named by typeDataId with privacyStatus "0". The Message is captured up
     * front and its index looked up again on success because the list may have changed during the
     * request; an index of -1 skips the read mark. The post gets a formatted createDateStr and is
     * stored in communityViewModel before CommunityDetailActivity starts with its id.
     */
    private void getCommunityData(int communityId, int position) {
        Message message = messageAdapter.getItem(position);
        CommunityDetailRequest request = new CommunityDetailRequest();
        request.setCommunityId(communityId);
        request.setSession(getSession());
        request.setPrivacyStatus("0");
        RetrofitUtils.getApiUrl()
                .selectCommunityKeyId(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<NewsInfo>() {
                    @Override
                    public void onSuccess(NewsInfo newsInfo) {
                        if (newsInfo != null) {
                            newsInfo.setCreateDateStr(DateUtils.convertTo(newsInfo.getCreateDate(), getContext()));
                            communityViewModel.setCurNewsInfo(newsInfo);
                            Intent intent = new Intent(getContext(), CommunityDetailActivity.class);
                            intent.putExtra("info_id", newsInfo.getId());
                            startActivity(intent);
                            int pos = messageAdapter.getData().indexOf(message);
                            if (pos >= 0) {
                                markNoticeRead(pos);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                    }
                });
    }

    /**
     * Each push reloads from page 1, dropping any pages appended by load-more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pushNotifyEvent(PushNotifyEvent event) {
        pageNum = 1;
        getData();
    }

    /**
     * View1 marks all notices read and view2 deletes them all; each dismisses the dialog before
     * starting its request.
     */
    private void showMsgSettingDialog() {
        msgSettingDialog = new MsgSettingDialog(this);
        msgSettingDialog.getView1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgSettingDialog.dismiss();
                markAllNoticeRead();
            }
        });
        msgSettingDialog.getView2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgSettingDialog.dismiss();
                delAllNotice();
            }
        });
        msgSettingDialog.show();
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        srContent = findViewById(R.id.sr_content);
        rvContent = findViewById(R.id.rv_content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialogSafety(msgSettingDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
