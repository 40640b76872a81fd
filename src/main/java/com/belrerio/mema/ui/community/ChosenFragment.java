/*
 * Shows a paged community feed of type 2 posts from the server, with the current user's locally
 * stored posts placed at the top. The refresh layout's listener calls getListData, which requests
 * the current pageNum. On success, updateList merges the server rows into the shared newsInfoList
 * and advances pageNum. On a first-page failure, only the local posts are shown. EventBus
 * handlers, registered at the end of onFragmentFirstVisible and unregistered in onDestroyView,
 * patch or remove rows in place when follow, profile, like, translation, delete or privacy events
 * arrive.
 */
package com.belrerio.mema.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.CommunityDetailActivity;
import com.belrerio.mema.DetailsHomeActivity;
import com.belrerio.mema.LikeListActivity;
import com.belrerio.mema.PersonalZoneActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.ShowImageActivity;
import com.belrerio.mema.adapter.NewsInfoAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LocalNewsEntity;
import com.belrerio.mema.dialog.CommonDialog;
import com.belrerio.mema.eventbus.AddLocalNewsEvent;
import com.belrerio.mema.eventbus.AddNewsEvent;
import com.belrerio.mema.eventbus.DelCommunityEvent;
import com.belrerio.mema.eventbus.FollowEvent;
import com.belrerio.mema.eventbus.SetPrivacyEvent;
import com.belrerio.mema.eventbus.TransEvent;
import com.belrerio.mema.eventbus.UpdateCommunityEvent;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.CommunityPicInfo;
import com.belrerio.mema.network.bean.NewsInfo;
import com.belrerio.mema.network.bean.request.GetCommunityListRequest;
import com.belrerio.mema.network.bean.response.CommunityResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.ToastUtils;
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChosenFragment extends BaseFragment {

    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;

    private NewsInfoAdapter newsInfoAdapter;
    private List<NewsInfo> newsInfoList;

    /**
     * Page number the next getListData call will request. It is reset to 1 by pull-to-refresh and
     * AddNewsEvent, and set to the server's page plus one after each successful load.
     */
    private int pageNum = 1;
    /**
     * Sent unchanged with every list request from this fragment.
     */
    private static final int communityType = 2;
    /**
     * Kept so onDestroyView can close the most recent unfollow confirmation dialog.
     */
    private CommonDialog commonDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds the views here; the adapter and list are created in onFragmentFirstVisible.
        View view = inflater.inflate(R.layout.fm_chosen,container,false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // newsInfoList is the list that getListData, updateList, loadLocalData and
        // addLocalNewsEvent all rebuild and hand to the adapter.
        newsInfoList = new ArrayList<>();
        newsInfoAdapter = new NewsInfoAdapter(context,rvContent);
        newsInfoAdapter.setAnimationEnable(false);
        // Only views registered here reach the child click listener below; taps elsewhere on a row
        // go to the item click listener.
        newsInfoAdapter.addChildClickViewIds(R.id.ll_focus,R.id.view_like,R.id.view_like_list,R.id.iv_avatar,R.id.tv_name,R.id.view_comment,R.id.iv_pic,R.id.tv_trans,R.id.tv_desc,R.id.view_record);
        newsInfoAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            NewsInfo item = newsInfoAdapter.getItem(position);
            if (view.getId() == R.id.ll_focus){
                // A follow status of 0 follows at once; any other value asks for confirmation
                // before unfollowing.
                if (item.getFollowStatus() == 0){
                    RxHelper.followUser(item.getUserId());
                }else {
                    showAskDialog(position);
                }
            }else if (view.getId() == R.id.view_like){
                // A give status of 0 sends a like and any other value cancels it; this handler
                // leaves the row's own fields unchanged.
                if (item.getGiveStatus() == 0){
                    //点赞
                    RxHelper.giveALike(item.getId());
                }else {
                    //取消点赞
                    RxHelper.cancelLike(item.getId());
                }
            }else if (view.getId() == R.id.view_like_list){
                // isFastClick drops rapid repeat taps so the same screen is not started twice.
                if (!isFastClick()){
                    Intent intent = new Intent(context, LikeListActivity.class);
                    intent.putExtra("commId",item.getId());
                    startActivity(intent);
                }
            }else if (view.getId() == R.id.iv_avatar || view.getId() == R.id.tv_name){
                if (!isFastClick()){
                    Intent intent = new Intent(context, PersonalZoneActivity.class);
                    intent.putExtra("userId",item.getUserId());
                    intent.putExtra("lev",item.getLevel());
                    intent.putExtra("pendantUrl",item.getPendantUrl());
                    startActivity(intent);
                }
            }else if (view.getId() == R.id.view_comment){
                if (!isFastClick()){
                    // The detail screen is given the post through the shared view model, so it is
                    // set before the activity starts; isFromComment is the only extra that
                    // separates this path from the description tap.
                    communityViewModel.setCurNewsInfo(item);//关联数据
                    Intent intent = new Intent(context, CommunityDetailActivity.class);
                    intent.putExtra("isFromComment",true);
                    intent.putExtra("info_id",item.getId());
                    startActivity(intent);
                }
            }else if (view.getId() == R.id.iv_pic){
                if (!isFastClick()){
                    //查看大图
                    List<CommunityPicInfo> pictureList = item.getPictureList();
                    // The URLs are copied into an ArrayList of strings because
                    // putStringArrayListExtra takes that type.
                    ArrayList<String> imageList = new ArrayList<>();
                    for (CommunityPicInfo c : pictureList) {
                        imageList.add(c.getPicture());
                    }
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putStringArrayListExtra("imageList",imageList);
                    startActivity(intent);
                }
            }else if (view.getId() == R.id.tv_trans){
                // A translation is requested only while none is stored; the text arrives later
                // through TransEvent, which fills the matching row.
                if (TextUtils.isEmpty(item.getTrans())){
                    //执行翻译
                    transContent(item.getId(),item.getDesc(),item.getLanguage());
                }
            }else if (view.getId() == R.id.tv_desc){
                if (!isFastClick()){
                    //查看动态详情
                    communityViewModel.setCurNewsInfo(item);//关联数据
                    Intent intent = new Intent(context, CommunityDetailActivity.class);
                    intent.putExtra("info_id",item.getId());
                    startActivity(intent);
                }
            }else if (view.getId() == R.id.view_record){
                if (!isFastClick()){
                    //查看详情
                    RxHelper.downLoadHead(item.getUserId(),item.getHeaderUrl());
                    Intent intent = new Intent(context, DetailsHomeActivity.class);
                    intent.putExtra("userId",item.getUserId());
                    intent.putExtra("nickName",item.getNickName());
                    // recordId is cast so the extra is stored as a long; isMerge is true only when
                    // mergeData is 1, so 0 or 2 both give false.
                    intent.putExtra("motionId", (long) item.getRecordId());
                    intent.putExtra("title","");
                    intent.putExtra("type",item.getResponseV303().getMotionType());
                    intent.putExtra("isCompetition",item.getResponseV303().getIsCompetition());
                    intent.putExtra("isMerge",item.getResponseV303().getMergeData()==1);
                    startActivity(intent);
                }
            }
        });

        newsInfoAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (!isFastClick()){
                NewsInfo item = newsInfoAdapter.getItem(position);
                // Posts built by loadLocalData never get an id, so they stay at 0 and tapping them
                // opens nothing.
                if (item.getId() != 0){
                    communityViewModel.setCurNewsInfo(item);
                    Intent intent = new Intent(context, CommunityDetailActivity.class);
                    intent.putExtra("info_id",item.getId());
                    startActivity(intent);
                }
            }
        });

        newsInfoAdapter.addChildLongClickViewIds(R.id.tv_desc);
        newsInfoAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_desc){
                //复制内容
                NewsInfo item = newsInfoAdapter.getItem(position);
                // The long click returns true whatever view fired it, so the long press is always
                // consumed.
                AppUtils.copyText(context,item.getDesc());
                ToastUtils.show(getResString(R.string.copyed));
            }
            return true;
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        // Up to 20 off-screen rows are kept bound, which cuts rebinding while scrolling back and
        // forth.
        rvContent.setItemViewCacheSize(20);
        rvContent.setAdapter(newsInfoAdapter);
        if (rvContent.getItemAnimator() != null) {
            // With a zero change duration, the payload updates made by the event handlers redraw a
            // row without the default cross-fade.
            rvContent.getItemAnimator().setChangeDuration(0);
        }

        // The footer is attached to the adapter itself, so it follows the last row.
        View view = getLayoutInflater().inflate(R.layout.view_news_bottom, rvContent, false);
        newsInfoAdapter.setFooterView(view);
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A refresh always restarts from page 1. Load-more reuses pageNum, which
                // updateList has already advanced to the next page.
                pageNum = 1;
                getListData();
            }

            @Override
            public void onLoadingMore() {
                getListData();
            }
        });
        // Load-more stays off while the rows do not fill the screen, so a short first page does
        // not fire an extra request.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // autoRefresh triggers onRefreshing, which issues the first request.
        srContent.autoRefresh();
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void getListData() {

        GetCommunityListRequest request = new GetCommunityListRequest();
        request.setSession(getSession());

        request.setPageNum(pageNum);
        // Pages are fetched 10 rows at a time; pageNum is read when the request is built.
        request.setPageSize(10);
        request.setCommunityType(communityType);
        RetrofitUtils.getApiUrl().communityList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CommunityResponse>() {
                    @Override
                    public void onSuccess(CommunityResponse result) {
                        updateList(result);
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        // Stopping the refresh indicator is the only step for a failed later page,
                        // and pageNum is left unchanged. The next load-more therefore asks for the
                        // same page again.
                        srContent.refreshComplete(200);
                        if (pageNum == 1){
                            //刷新失败则展示已离线的
                            loadLocalData();
                            // On a first-page failure, whatever server rows are still in
                            // newsInfoList stay, with the local posts rebuilt on top.
                            newsInfoAdapter.setList(newsInfoList);
                            if (newsInfoAdapter.getData().size() == 0){
                                newsInfoAdapter.setEmptyView(R.layout.empty_community);
                            }
                        }
                    }
                });
    }

    private void updateList(CommunityResponse result) {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void param) {
                if (result != null) {
                    // Load-more stops once the returned page reaches the page count. For example,
                    // page 3 of 3 sets no-more-data, while page 2 of 3 leaves it open.
                    srContent.setEnableNoMoreData(result.getPageNum() >= result.getPages());
                }
                srContent.refreshComplete(200);
                newsInfoAdapter.setList(newsInfoList);
                if (result != null ){
                    // For example, a result for page 2 sets pageNum to 3 for the next load-more. A
                    // null result leaves pageNum as it was.
                    pageNum = result.getPageNum() + 1;
                }
                if (newsInfoAdapter.getData().size() == 0){
                    newsInfoAdapter.setEmptyView(R.layout.empty_community);
                }
            }

            @Override
            public void doOnIOThread() {
                // pageNum still holds the requested page here, because only the UI step advances
                // it. Page 1 therefore replaces the list and later pages append to it.
                if (pageNum == 1){
                    newsInfoList.clear();
                }
                if (result !=null){
                    List<NewsInfo> rows = result.getRows();
                    if (rows!=null){
                        for (NewsInfo info : rows){
                            // Each row's display date is built from its raw creation date before
                            // it joins the list.
                            info.setCreateDateStr(DateUtils.convertTo(info.getCreateDate(),context));
                            newsInfoList.add(info);
                        }
                    }
                }
                // The local posts are rebuilt after every server merge so they stay ahead of the
                // server rows.
                loadLocalData();
            }
        });
    }

    private void loadLocalData() {
        // Rows with id 0 are the local posts added by an earlier call, so they are stripped first;
        // without this, each call would add them again.
        List<NewsInfo> removeList = new ArrayList<>();
        for (NewsInfo info : newsInfoList){
            if (info.getId() == 0){
                removeList.add(info);
            }
        }
        if (removeList.size() > 0){
            newsInfoList.removeAll(removeList);
        }

        // Only the current user's stored posts are loaded; a null or empty result leaves just the
        // server rows.
        List<LocalNewsEntity> localNewsEntityList = DbUtils.loadNewsByUserId(getUserId());
        if (localNewsEntityList != null && localNewsEntityList.size() > 0){
            for (LocalNewsEntity localNewsEntity : localNewsEntityList){
                NewsInfo localNewsInfo = new NewsInfo();
                localNewsInfo.setDesc(localNewsEntity.getContent());
                localNewsInfo.setAddress(localNewsEntity.getAddress());
                // The author fields come from the current user's profile rather than from the
                // stored entity.
                localNewsInfo.setNickName(UserInfoHelper.getInstance().getNickname());
                localNewsInfo.setHeaderUrl(UserInfoHelper.getInstance().getHeadUrl());
                localNewsInfo.setLevel(UserInfoHelper.getInstance().getLevel());
                localNewsInfo.setPendantUrl(UserInfoHelper.getInstance().getPendantUrl());
                localNewsInfo.setUserId(localNewsEntity.getUserId());
                localNewsInfo.setCreateDate(localNewsEntity.getDate());
                localNewsInfo.setSpecifications(localNewsEntity.getWh());
                localNewsInfo.setCreateDateStr(DateUtils.convertTo(localNewsInfo.getCreateDate(),context));
                localNewsInfo.setUploadState(localNewsEntity.getUploadState());
                List<CommunityPicInfo> pictureList = new ArrayList<>();
                List<String> imgList = localNewsEntity.getPicList();
                // When the entity has no picture list, setPictureList is not called and the new
                // NewsInfo keeps its own default.
                if (imgList != null) {
                    for (String img : imgList) {
                        CommunityPicInfo pictureInfo = new CommunityPicInfo();
                        pictureInfo.setPicture(img);
                        pictureList.add(pictureInfo);
                    }
                    localNewsInfo.setPictureList(pictureList);
                }
                //更新到列表
                newsInfoList.add(0,localNewsInfo);
            }
        }
    }

    private void initView(View view) {
        srContent = view.findViewById(R.id.sr_content);
        rvContent = view.findViewById(R.id.rv_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is closed and the fragment unregistered along with the view, so events stop
        // reaching an adapter whose RecyclerView is gone.
        closeDialogSafety(commonDialog);
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void followEvent(FollowEvent followEvent){
        if (followEvent != null){
            // Every row by that user is updated, not just the first, since one user can have
            // several posts in the feed. The "111" payload asks for a partial rebind.
            for (int i = 0 ;i< newsInfoAdapter.getData().size() ; i++){
                if (newsInfoAdapter.getData().get(i).getUserId() == followEvent.getUserId()){
                    newsInfoAdapter.getData().get(i).setFollowStatus(followEvent.getState());
                    newsInfoAdapter.notifyItemChanged(i,"111");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent updateUserInfoEvent){
        for (int i = 0 ;i< newsInfoAdapter.getData().size() ; i++){
            // Only rows whose author is the current user get the new avatar and nickname, read
            // from UserInfoHelper rather than from the event.
            if (newsInfoAdapter.getData().get(i).getUserId() == getUserId()){
                newsInfoAdapter.getData().get(i).setHeaderUrl(UserInfoHelper.getInstance().getHeadUrl());
                newsInfoAdapter.getData().get(i).setNickName(UserInfoHelper.getInstance().getNickname());
                newsInfoAdapter.notifyItemChanged(i,"111");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delCommunityEvent(DelCommunityEvent delCommunityEvent){
        if (delCommunityEvent != null){
            int index = -1;
            // Only the first row with the deleted id is removed; the empty view is set whenever
            // the list ends up empty.
            for (int i = 0 ;i< newsInfoAdapter.getData().size() ; i++){
                if (newsInfoAdapter.getData().get(i).getId() == delCommunityEvent.getCommId()){
                    index = i;
                    break;
                }
            }
            if (index!=-1){
                newsInfoAdapter.removeAt(index);
            }
            if (newsInfoAdapter.getData().size() == 0){
                newsInfoAdapter.setEmptyView(R.layout.empty_community);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPrivacyEvent(SetPrivacyEvent setPrivacyEvent){
        // Only a privacy state of 0 removes the post from this feed; other states leave it in
        // place.
        if (setPrivacyEvent != null && setPrivacyEvent.getState() == 0){
            int index = -1;
            for (int i = 0 ;i< newsInfoAdapter.getData().size() ; i++){
                if (newsInfoAdapter.getData().get(i).getId() == setPrivacyEvent.getCommId()){
                    index = i;
                    break;
                }
            }
            if (index!=-1){
                newsInfoAdapter.removeAt(index);
            }
            if (newsInfoAdapter.getData().size() == 0){
                newsInfoAdapter.setEmptyView(R.layout.empty_community);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addNewsEvent(AddNewsEvent addNewsEvent){
        // A newly posted item triggers a full reload from page 1.
        pageNum =1;
        getListData();

    }

    private void showAskDialog(int position) {
        commonDialog = new CommonDialog(context,getString(R.string.cancel_follow));
        commonDialog.setOnClickViewListener(new CommonDialog.OnClickViewListener() {
            @Override
            public void clickRight() {
                // The position is captured when the dialog opens, and the item at that position is
                // read only when the right button is pressed.
                RxHelper.unFollowUser(newsInfoAdapter.getItem(position).getUserId());
            }

            @Override
            public void clickLeft() {

            }
        });
        commonDialog.show();
    }

    private void transContent(int id, String desc,String language) {
        // Sends the post id, its language and the text; the result comes back through transEvent.
        RxHelper.translationText(id,language,desc);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void transEvent(TransEvent transEvent){
        if (transEvent != null){
            for (int i = 0 ;i< newsInfoAdapter.getData().size() ; i++){
                // Every row with the matching id receives the translated text and is redrawn with
                // the "111" payload.
                if (newsInfoAdapter.getData().get(i).getId() == transEvent.getCommId()){
                    newsInfoAdapter.getData().get(i).setTrans(transEvent.getTrans());//翻译内容
                    newsInfoAdapter.notifyItemChanged(i,"111");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCommunityEvent(UpdateCommunityEvent updateCommunityEvent){
        if (updateCommunityEvent != null){
            //找到该位置，更新该位置的内容
            NewsInfo newsInfo = updateCommunityEvent.getNewsInfo();
            if (newsInfo !=null){
                for (int i = 0; i < newsInfoAdapter.getData().size() ; i++){
                    // Only the liker avatars, like status, like count and comment count are copied
                    // from the event's post; the other fields of the row stay as loaded.
                    if (newsInfoAdapter.getData().get(i).getId() == newsInfo.getId()){
                        //更新该位置
                        newsInfoAdapter.getData().get(i).setGiveUserheaderList(newsInfo.getGiveUserheaderList());//头像列表
                        newsInfoAdapter.getData().get(i).setGiveStatus(newsInfo.getGiveStatus());//点赞状态
                        newsInfoAdapter.getData().get(i).setGiveCount(newsInfo.getGiveCount());//点赞数量
                        newsInfoAdapter.getData().get(i).setCommentsCount(newsInfo.getCommentsCount());//评论数量
                        newsInfoAdapter.notifyItemChanged(i,"111");
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addLocalNewsEvent(AddLocalNewsEvent event){
        // Scrolls to the top, where loadLocalData inserts local posts, then rebuilds them so the
        // new one appears without a server request.
        rvContent.scrollToPosition(0);
        loadLocalData();
        newsInfoAdapter.setList(newsInfoList);
    }

}
