/*
 * Shows one user's community posts as a paged list inside a profile screen, with pull-to-refresh
 * and load-more. The host passes in the user id, level, pendant URL, certification list and follow
 * state. onFragmentFirstVisible builds the adapter from those values, wires the row click
 * handlers, registers with EventBus and starts a refresh, which drives getData. getData picks one
 * of two list endpoints depending on whether the viewed user is the logged-in user, and it moves
 * pageNum forward using the server's reply. EventBus handlers change loaded rows in place for
 * privacy, deletion, translation and like or comment updates, and onDestroy unregisters and closes
 * any open dialogs.
 */
package com.belrerio.mema.ui.zone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.CommunityDetailActivity;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.LikeListActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ReportActivity;
import com.belrerio.mema.adapter.PersonalCommunityAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.dialog.CommonDialog;
import com.belrerio.mema.dialog.CommunityDialog;
import com.belrerio.mema.eventbus.DelCommunityEvent;
import com.belrerio.mema.eventbus.SetPrivacyEvent;
import com.belrerio.mema.eventbus.TransEvent;
import com.belrerio.mema.eventbus.UpdateCommunityEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.CerInfo;
import com.belrerio.mema.network.bean.NewsInfo;
import com.belrerio.mema.network.bean.request.DeleteCommunityRequest;
import com.belrerio.mema.network.bean.request.GetUserCommunityRequest;
import com.belrerio.mema.network.bean.response.CommunityResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.ToastUtils;

import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCommunityFragment extends BaseFragment {

    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;
    private PersonalCommunityAdapter personalCommunityAdapter;
    private long userId;
    /**
     * Next page to request. It starts at 1 and is reset to 1 on refresh. It moves to the
     * response's pageNum + 1 only while more pages remain, so load-more asks for that page.
     */
    private int pageNum = 1;
    private CommunityDialog communityDialog;
    //主页等级
    private int lev;
    /**
     * Follow state of the viewed user. It is copied onto a post when its row is tapped, before the
     * detail screen opens.
     */
    private int followState;
    private TextView tv_all;
    private String pendantUrl;
    /**
     * Post count from the server, shown in the header as the label plus "(total)". It is
     * decremented locally when a post is deleted, so the header stays in step without a reload.
     */
    private int total;
    /**
     * Certification entries. They are handed to the adapter and attached to a tapped post.
     */
    private List<CerInfo> cerInfoList;
    private CommonDialog commonDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_my_community, container, false);
        initView(v);
        return v;
    }

    /**
     * The adapter reads lev, pendantUrl and cerInfoList only when it is built on first visibility,
     * so set them before then or push later changes through updateData. userId is read again by
     * each getData call.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setCerInfoList(List<CerInfo> cerInfoList) {
        this.cerInfoList = cerInfoList;
    }

    //创建控件
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The adapter is created here, before EventBus registration at the end of this method, so
        // the subscriber methods never run before personalCommunityAdapter exists.
        personalCommunityAdapter = new PersonalCommunityAdapter(context, rvContent);
        personalCommunityAdapter.setLev(lev);
        personalCommunityAdapter.setPendantUrl(pendantUrl);
        personalCommunityAdapter.setCerInfoList(cerInfoList);
        personalCommunityAdapter.addChildClickViewIds(R.id.view_like, R.id.view_more, R.id.view_comment, R.id.tv_desc, R.id.tv_desc,R.id.tv_trans, R.id.view_like_list, R.id.view_record);
        personalCommunityAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            NewsInfo info = personalCommunityAdapter.getItem(position);
            // giveStatus 0 means the current user has not liked the post, so a tap sends a like;
            // any other value cancels it. The row is not changed here.
            if (view.getId() == R.id.view_like) {
                if (info.getGiveStatus() == 0) {
                    RxHelper.giveALike(info.getId());
                } else {
                    RxHelper.cancelLike(info.getId());
                }

            } else if (view.getId() == R.id.view_more) {
                // The viewer's own post gets the privacy and delete dialog; anyone else's gets the
                // complaint dialog.
                if (getUserId() == info.getUserId()) {
                    showMoreDialog(info);
                } else {
                    showReportDialog(info);
                }
            } else if (view.getId() == R.id.view_like_list) {
                //点赞列表
                if(isFastClick()){
                    return;
                }
                Intent intent=new Intent(context, LikeListActivity.class);
                intent.putExtra("commId",info.getId());
                startActivity(intent);
            } else if (view.getId() == R.id.view_comment) {
                if(isFastClick()){
                    return;
                }
                //点评论
                communityViewModel.setCurNewsInfo(info);
                Intent intent=new Intent(context, CommunityDetailActivity.class);
                intent.putExtra("isFromComment",true);
                intent.putExtra("info_id",info.getId());
                startActivity(intent);
            }else if(view.getId()==R.id.tv_desc){
                //点文案
                if(isFastClick()){
                    return;
                }
                communityViewModel.setCurNewsInfo(info);
                Intent intent=new Intent(context, CommunityDetailActivity.class);
                intent.putExtra("info_id",info.getId());
                startActivity(intent);
            } else if (view.getId() == R.id.tv_trans) {
                //翻译
                if(TextUtils.isEmpty(info.getTrans())){
                    RxHelper.translationText(info.getId(),info.getLanguage(),info.getDesc());
                }
            }else if (view.getId() == R.id.view_record) {
                //查看轨迹
                if(isFastClick()){
                    return;
                }
                // Opens the record detail screen. The record id is cast so the extra is stored as
                // a long, and isMerge becomes true only when mergeData is 1.
                RxHelper.downLoadHead(info.getUserId(), info.getHeaderUrl());
                Intent intent = new Intent(context, DetailsHomeActivity.class);
                intent.putExtra("userId", info.getUserId());
                intent.putExtra("nickName", info.getNickName());
                intent.putExtra("motionId", (long) info.getRecordId());
                intent.putExtra("title", "");
                intent.putExtra("type", info.getResponseV303().getMotionType());
                intent.putExtra("isCompetition", info.getResponseV303().getIsCompetition());
                intent.putExtra("isMerge", info.getResponseV303().getMergeData() == 1);

                startActivity(intent);
            }
        });
        // A tap on the whole row stamps this fragment's followState and cerInfoList onto the post
        // before handing it to the view model and detail screen.
        personalCommunityAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (isFastClick()) {
                return;
            }
            NewsInfo info = personalCommunityAdapter.getItem(position);
            info.setFollowStatus(followState);
            info.setCertifiUrl(cerInfoList);
            communityViewModel.setCurNewsInfo(info);
            Intent intent=new Intent(context, CommunityDetailActivity.class);
            intent.putExtra("info_id",info.getId());
            startActivity(intent);
        });
        personalCommunityAdapter.addChildLongClickViewIds(R.id.tv_desc);
        // A long press on the description copies its text. Returning true consumes the long press.
        personalCommunityAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_desc) {
                AppUtils.copyText(context, personalCommunityAdapter.getItem(position).getDesc());
                ToastUtils.show(getResString(R.string.copyed));
            }
            return true;
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(personalCommunityAdapter);
        // The header holds tv_all and sits at adapter position 0. That shifts every data index by
        // one when notifying changes, so data index 0 is adapter position 1.
        View headerView = getLayoutInflater().inflate(R.layout.header_person_community, rvContent, false);
        tv_all = headerView.findViewById(R.id.tv_all);
        personalCommunityAdapter.addHeaderView(headerView);
        if (rvContent.getItemAnimator() != null) {
            // A change duration of 0 lets the partial "111" payload updates redraw rows without
            // the default change animation.
            rvContent.getItemAnimator().setChangeDuration(0);
        }
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                //刷新
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                //加载
                getData();
            }
        });
        // Load-more is turned off while the loaded rows don't fill the screen.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Starts the first load through onRefreshing, with pageNum already at 1.
        srContent.autoRefresh();
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Page size is fixed at 20. The own-profile endpoint and the other-user endpoint get the same
     * request and the same response handling.
     */
    private void getData() {
        GetUserCommunityRequest request = new GetUserCommunityRequest();
        request.setSession(getSession());
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setUserId(userId);
        if(getUserId()==userId){
            RetrofitUtils.getApiUrl().userInfoCommunityList(request).compose(observableToMain()).subscribe(new MyObserver<CommunityResponse>() {
                @Override
                public void onSuccess(CommunityResponse communityResponse) {
                    // refreshComplete ends whichever of refresh or load-more is running, after a
                    // 200 ms delay.
                    srContent.refreshComplete(200);
                    if (communityResponse != null) {
                        total = communityResponse.getTotal();
                        String allStr = getResString(R.string.all_community) + "(" + total + ")";
                        tv_all.setText(allStr);
                        List<NewsInfo> list = communityResponse.getRows();
                        if (list != null) {
                            for (NewsInfo info : list) {
                                // Dates are formatted once here, so the adapter binds ready-made
                                // strings.
                                info.setCreateDateStr(DateUtils.convertTo(info.getCreateDate(), context));
                            }
                            // Page 1 replaces the rows; later pages are appended.
                            if (pageNum == 1) {
                                personalCommunityAdapter.setList(list);
                            } else {
                                personalCommunityAdapter.addData(list);
                            }
                        }
                        // Example: the reply says pageNum 2 of 3 pages, so no-more-data is cleared
                        // and pageNum becomes 3. When the reply for page 3 arrives, 3 >= 3 sets
                        // no-more-data and pageNum stays 3.
                        if (communityResponse.getPageNum() >= communityResponse.getPages()) {
                            srContent.setEnableNoMoreData(true);
                        } else {
                            srContent.setEnableNoMoreData(false);
                            pageNum = communityResponse.getPageNum() + 1;
                        }
                    }
                    // The empty layout is set only when the adapter holds no rows after this
                    // reply.
                    if (personalCommunityAdapter.getData().size() == 0) {
                        personalCommunityAdapter.setEmptyView(R.layout.empty_personal_community);
                    }
                }

                @Override
                public void onFailure(int code, int message) {
                    srContent.refreshComplete(200);
                    // A failed first page clears the list. A failed later page keeps the loaded
                    // rows and leaves pageNum unchanged, so the next load-more asks for the same
                    // page again.
                    if (pageNum == 1) {
                        personalCommunityAdapter.setList(null);
                    }
                    if (personalCommunityAdapter.getData().size() == 0) {
                        personalCommunityAdapter.setEmptyView(R.layout.empty_personal_community);
                    }
                }
            });
        }else {
            // The other-user branch mirrors the own-profile callbacks line for line, so a change
            // to one should be made to both.
            RetrofitUtils.getApiUrl().selectUserCommunityList(request).compose(observableToMain()).subscribe(new MyObserver<CommunityResponse>() {
                @Override
                public void onSuccess(CommunityResponse communityResponse) {
                    srContent.refreshComplete(200);
                    if (communityResponse != null) {
                        total = communityResponse.getTotal();
                        String allStr = getResString(R.string.all_community) + "(" + total + ")";
                        tv_all.setText(allStr);
                        List<NewsInfo> list = communityResponse.getRows();
                        if (list != null) {
                            for (NewsInfo info : list) {
                                info.setCreateDateStr(DateUtils.convertTo(info.getCreateDate(), context));
                            }
                            if (pageNum == 1) {
                                personalCommunityAdapter.setList(list);
                            } else {
                                personalCommunityAdapter.addData(list);
                            }
                        }
                        if (communityResponse.getPageNum() >= communityResponse.getPages()) {
                            srContent.setEnableNoMoreData(true);
                        } else {
                            srContent.setEnableNoMoreData(false);
                            pageNum = communityResponse.getPageNum() + 1;
                        }
                    }
                    if (personalCommunityAdapter.getData().size() == 0) {
                        personalCommunityAdapter.setEmptyView(R.layout.empty_personal_community);
                    }
                }

                @Override
                public void onFailure(int code, int message) {
                    srContent.refreshComplete(200);
                    if (pageNum == 1) {
                        personalCommunityAdapter.setList(null);
                    }
                    if (personalCommunityAdapter.getData().size() == 0) {
                        personalCommunityAdapter.setEmptyView(R.layout.empty_personal_community);
                    }
                }
            });
        }

    }

    /**
     * Only finds the views. The adapter and listeners wait for first visibility.
     */
    private void initView(View view) {
        srContent = view.findViewById(R.id.sr_content);
        rvContent = view.findViewById(R.id.rv_content);
    }

    //设置权限修改
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPrivacyEvent(SetPrivacyEvent event) {
        // Updates the first row whose id matches, storing the numeric state as a string, then
        // returns. The notify goes to i + 1 because of the header.
        if (event != null) {
            for (int i = 0; i < personalCommunityAdapter.getData().size(); i++) {
                if (personalCommunityAdapter.getData().get(i).getId() == event.getCommId()) {
                    personalCommunityAdapter.getData().get(i).setPrivacyStatus(String.valueOf(event.getState()));
                    personalCommunityAdapter.notifyItemChanged(i + 1, "111");
                    return;
                }
            }
        }
    }

    //删除动态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delCommunityEvent(DelCommunityEvent event) {
        // The row is found by data index, and the adapter's removeAt is given that index. The
        // header count drops by one, and the empty layout appears once the last row is removed.
        if (event != null) {
            int position = -1;
            for (int i = 0; i < personalCommunityAdapter.getData().size(); i++) {
                if (personalCommunityAdapter.getData().get(i).getId() == event.getCommId()) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                personalCommunityAdapter.removeAt(position);
                total--;
                String allStr = getResString(R.string.all_community) + "(" + total + ")";
                tv_all.setText(allStr);
                if (personalCommunityAdapter.getData().size() == 0) {
                    personalCommunityAdapter.setEmptyView(R.layout.empty_personal_community);
                }
            }
        }
    }

    //翻译
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void transEvent(TransEvent event) {
        if (event != null) {
            // Unlike the privacy handler, this loop doesn't stop at the first match, so every row
            // with this id gets the text.
            for (int i = 0; i < personalCommunityAdapter.getData().size(); i++) {
                if (personalCommunityAdapter.getData().get(i).getId() == event.getCommId()) {
                    personalCommunityAdapter.getData().get(i).setTrans(event.getTrans());
                    personalCommunityAdapter.notifyItemChanged(i + 1, "111");
                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCommunityEvent(UpdateCommunityEvent event) {
        // Only the like-user heads, like status, like count and comment count are copied from the
        // event's post; every other field of the row stays as loaded.
        if (event != null) {
            NewsInfo newsInfo=event.getNewsInfo();
            if(newsInfo!=null){
                for (int i = 0; i < personalCommunityAdapter.getData().size(); i++) {
                    if (personalCommunityAdapter.getData().get(i).getId() == newsInfo.getId()) {
                        personalCommunityAdapter.getData().get(i).setGiveUserheaderList(newsInfo.getGiveUserheaderList());
                        personalCommunityAdapter.getData().get(i).setGiveStatus(newsInfo.getGiveStatus());
                        personalCommunityAdapter.getData().get(i).setGiveCount(newsInfo.getGiveCount());
                        personalCommunityAdapter.getData().get(i).setCommentsCount(newsInfo.getCommentsCount());
                        personalCommunityAdapter.notifyItemChanged(i + 1, "111");
                    }
                }
            }

        }
    }

    public void setLev(int lev) {
        this.lev = lev;
    }

    public void setPendantUrl(String pendantUrl) {
        this.pendantUrl = pendantUrl;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public void updateData() {
        // Does nothing before the adapter exists or while the fragment is hidden. A value set at
        // that time waits for the next updateData call or for the adapter's creation.
        if (isFragmentVisible() && personalCommunityAdapter!=null) {
            personalCommunityAdapter.setLev(lev);
            personalCommunityAdapter.setPendantUrl(pendantUrl);
            personalCommunityAdapter.setCerInfoList(cerInfoList);
            // The range starts at 0 and covers getItemCount, so the header and every row rebind
            // with the "111" payload.
            personalCommunityAdapter.notifyItemRangeChanged(0, personalCommunityAdapter.getItemCount(), "111");
        }
    }

    private void showMoreDialog(NewsInfo info) {
        communityDialog = new CommunityDialog(context);
        // An empty privacyStatus or "1" shows the make-private option; any other value shows
        // make-public. The current status is sent unchanged to modifyPrivacyState.
        if (!TextUtils.isEmpty(info.getPrivacyStatus()) && !"1".equals(info.getPrivacyStatus())) {
            communityDialog.getTvReport().setText(R.string.set_public);
            communityDialog.getIvReport().setImageResource(R.drawable.ic_open);
        }else {
            communityDialog.getTvReport().setText(R.string.set_privacy);
            communityDialog.getIvReport().setImageResource(R.drawable.ic_privacy);
        }
        // view1 is the privacy toggle and view2 is delete. Each dismisses the dialog before
        // acting.
        communityDialog.getView1().setOnClickListener(view -> {
            communityDialog.dismiss();
            RxHelper.modifyPrivacyState(info.getId(), info.getPrivacyStatus());
        });
        communityDialog.getView2().setOnClickListener(view -> {
            communityDialog.dismiss();
            showDelDialog(info);
        });
        communityDialog.show();
    }

    /**
     * Only the right button deletes; the left button just closes. The dialog is kept in a field so
     * onDestroy can close it.
     */
    private void showDelDialog(NewsInfo newsInfo){
        commonDialog=new CommonDialog(context, getResString(R.string.del_dy));
        commonDialog.setOnClickViewListener(new CommonDialog.OnClickViewListener() {
            @Override
            public void clickRight() {
                delDy(newsInfo);
            }

            @Override
            public void clickLeft() {

            }
        });
        commonDialog.show();
    }

    /**
     * The loading dialog stays up until either callback hides it. The request sends the post id
     * together with a privacyStatus of "1".
     */
    private void delDy(NewsInfo newsInfo){
        showLoadingDialog();
        DeleteCommunityRequest request=new DeleteCommunityRequest();
        request.setCommunityId(newsInfo.getId());
        request.setPrivacyStatus("1");
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().delCommunity(request).compose(observableToMain()).subscribe(new MyObserver<Object>() {
            @Override
            public void onSuccess(Object o) {
                hideLoadingDialog();
                // Deletion is not applied to the list here. The posted DelCommunityEvent reaches
                // delCommunityEvent in this fragment, which removes the row and updates the count.
                DelCommunityEvent event=new DelCommunityEvent();
                event.setCommId(newsInfo.getId());
                EventBus.getDefault().post(event);
                showToast(R.string.del_pw_success);
            }

            @Override
            public void onFailure(int code, int msgId) {
                hideLoadingDialog();
                // On failure the toast shows the message resource id passed to onFailure.
                showToast(msgId);
            }
        });
    }

    /**
     * Reuses the more dialog layout with view1 as the complaint entry. view2 is made INVISIBLE, so
     * it keeps its space but can't be tapped.
     */
    private void showReportDialog(NewsInfo newsInfo) {
        communityDialog=new CommunityDialog(context);
        communityDialog.getIvReport().setImageResource(R.drawable.ic_complain);
        communityDialog.getTvReport().setText(R.string.complaint);
        communityDialog.getView2().setVisibility(View.INVISIBLE);
        communityDialog.getView1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isFastClick()){
                    return;
                }
                communityDialog.dismiss();
                Intent intent=new Intent(context,ReportActivity.class);
                intent.putExtra("contentId",newsInfo.getId());
                // contentType 1 is sent with the post id, text and author id.
                intent.putExtra("contentType",1);
                intent.putExtra("content",newsInfo.getDesc());
                intent.putExtra("reportedUserId",newsInfo.getUserId());
                startActivity(intent);
            }
        });
        communityDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes dialogs that may still be showing.
        closeDialogSafety(communityDialog);
        closeDialogSafety(commonDialog);
        // Unregistering stops events from reaching this fragment once it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
