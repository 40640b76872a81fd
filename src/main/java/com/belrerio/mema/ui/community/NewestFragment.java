/*
 * Shows a paged feed of community posts in a pull-to-refresh list and keeps each row in step with
 * events posted elsewhere in the app. Setup is deferred until the fragment is first visible. At
 * that point the adapter and its click handlers are built, the refresh layout is wired to
 * getListData, and an automatic refresh loads the first page. Each response goes through
 * updateList, which formats dates in one task step and fills the adapter in the other, passing
 * rows between them through tempList. EventBus subscribers then patch or remove rows in place for
 * follow, like, translation, privacy, deletion and profile changes, or reload everything when a
 * post is added.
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
import com.belrerio.mema.dialog.CommonDialog;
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
import com.belrerio.mema.utils.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewestFragment extends BaseFragment {

    /**
     * Sent as the community type on every list request; it never changes.
     */
    private static final int communityType = 3;

    private NewsInfoAdapter newsInfoAdapter;
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;

    /**
     * Next page to request, 1-based; reset to 1 on refresh or a new post, and set from the
     * server's reply after each successful load.
     */
    private int pageNum = 1;
    /**
     * Rows of the latest response, written by doOnIOThread and read by doOnUIThread in updateList.
     */
    private List<NewsInfo> tempList;
    private CommonDialog commonDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_newest, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

        // The adapter is created here rather than in onCreateView, so every handler and subscriber
        // below relies on this having run first.
        newsInfoAdapter = new NewsInfoAdapter(context, rvContent);
        newsInfoAdapter.setAnimationEnable(false);

        newsInfoAdapter.addChildClickViewIds(R.id.ll_focus, R.id.view_like, R.id.iv_avatar,
                R.id.tv_name, R.id.view_comment, R.id.iv_pic, R.id.tv_desc, R.id.tv_trans, R.id.view_like_list, R.id.view_record);
        newsInfoAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            NewsInfo newsInfo = newsInfoAdapter.getItem(position);
            if (view.getId() == R.id.ll_focus) {
                // A follow status of 0 follows at once; any other value asks for confirmation
                // before unfollowing. Neither branch changes the row here; followEvent updates it
                // when a FollowEvent arrives.
                if (newsInfo.getFollowStatus() == 0) {
                    RxHelper.followUser(newsInfo.getUserId());
                } else {
                    showAskDialog(position);
                }
            } else if (view.getId() == R.id.view_like) {
                // Toggles the like by the current give status, with no fast-click guard; the row's
                // counts are refreshed by updateCommunityEvent.
                if (newsInfo.getGiveStatus() == 0) {
                    RxHelper.giveALike(newsInfo.getId());
                } else {
                    RxHelper.cancelLike(newsInfo.getId());
                }
            } else if (view.getId() == R.id.view_like_list) {
                if (isFastClick())
                    return;
                Intent intent = new Intent(context, LikeListActivity.class);
                intent.putExtra("commId", newsInfo.getId());
                startActivity(intent);
            } else if (view.getId() == R.id.iv_avatar || view.getId() == R.id.tv_name) {
                if (isFastClick())
                    return;
                Intent intent = new Intent(getContext(), PersonalZoneActivity.class);
                intent.putExtra("userId", newsInfo.getUserId());
                intent.putExtra("lev", newsInfo.getLevel());
                intent.putExtra("pendantUrl", newsInfo.getPendantUrl());
                startActivity(intent);
            } else if (view.getId() == R.id.view_comment) {
                if (isFastClick())
                    return;
                // Stores the post in the shared view model before opening the detail screen, which
                // gets only the id in the intent.
                communityViewModel.setCurNewsInfo(newsInfo);
                Intent intent = new Intent(context, CommunityDetailActivity.class);
                intent.putExtra("isFromComment", true);
                intent.putExtra("info_id", newsInfo.getId());
                startActivity(intent);
            } else if (view.getId() == R.id.iv_pic) {
                if (isFastClick())
                    return;
                ArrayList<String> imageList = new ArrayList<>();
                List<CommunityPicInfo> pictureList = newsInfo.getPictureList();
                // Only the picture URLs are passed on, in the post's own order.
                for (CommunityPicInfo pic : pictureList) {
                    imageList.add(pic.getPicture());
                }
                Intent intent = new Intent(context, ShowImageActivity.class);
                intent.putStringArrayListExtra("imageList", imageList);
                startActivity(intent);
            } else if (view.getId() == R.id.tv_desc) {
                if (isFastClick())
                    return;
                communityViewModel.setCurNewsInfo(newsInfo);

                Intent intent = new Intent(context, CommunityDetailActivity.class);
                intent.putExtra("info_id", newsInfo.getId());
                startActivity(intent);

            } else if (view.getId() == R.id.tv_trans) {
                // Requests a translation only while the row has none, so repeated taps after a
                // result arrive do nothing. The text appears when transEvent receives it.
                if (TextUtils.isEmpty(newsInfo.getTrans()))
                    transContent(newsInfo.getId(), newsInfo.getDesc(), newsInfo.getLanguage());
            } else if (view.getId() == R.id.view_record) {
                if (isFastClick())
                    return;
                // Starts the avatar download before opening the record screen. The type,
                // competition and merge extras all come from getResponseV303(), and the merge flag
                // is true only when getMergeData() equals 1.
                RxHelper.downLoadHead(newsInfo.getUserId(), newsInfo.getHeaderUrl());
                Intent intent = new Intent(context, DetailsHomeActivity.class);
                intent.putExtra("userId", newsInfo.getUserId());
                intent.putExtra("nickName", newsInfo.getNickName());
                intent.putExtra("motionId", (long) newsInfo.getRecordId());
                intent.putExtra("title", "");
                intent.putExtra("type", newsInfo.getResponseV303().getMotionType());
                intent.putExtra("isCompetition", newsInfo.getResponseV303().getIsCompetition());
                intent.putExtra("isMerge", newsInfo.getResponseV303().getMergeData() == 1);
                startActivity(intent);
            }
        });

        newsInfoAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (isFastClick())
                return;
            NewsInfo newsInfo = newsInfoAdapter.getItem(position);
            communityViewModel.setCurNewsInfo(newsInfo);
            Intent intent = new Intent(context, CommunityDetailActivity.class);
            intent.putExtra("info_id", newsInfo.getId());
            startActivity(intent);
        });

        newsInfoAdapter.addChildLongClickViewIds(R.id.tv_desc);
        // Long-pressing the description copies it to the clipboard; returning true consumes the
        // long press for every registered view.
        newsInfoAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_desc) {
                NewsInfo newsInfo = newsInfoAdapter.getItem(position);
                AppUtils.copyText(context, newsInfo.getDesc());
                showToast(R.string.copyed);
            }
            return true;
        });

        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setItemViewCacheSize(20);
        rvContent.setAdapter(newsInfoAdapter);


        // Setting the change duration to 0 stops the payload refreshes from the event handlers
        // from animating each time a row updates.
        if (rvContent.getItemAnimator() != null) {
            rvContent.getItemAnimator().setChangeDuration(0);
        }

        View inflate = getLayoutInflater().inflate(R.layout.view_news_bottom, rvContent, false);
        newsInfoAdapter.setFooterView(inflate);


        // Load-more stays enabled but is turned off below while the list does not fill the screen,
        // so a short first page does not trigger a second request at once.
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A pull to refresh restarts from page 1, while load-more keeps the pageNum set by
                // the last successful response.
                pageNum = 1;
                getListData();
            }

            @Override
            public void onLoadingMore() {
                getListData();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // The automatic refresh runs the listener above, so the first page is fetched through
        // onRefreshing.
        srContent.autoRefresh();

        // Registration comes after the adapter exists, so subscribers never run before
        // newsInfoAdapter is set. The guard avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Builds a request for page pageNum with 10 rows and this fragment's community type; the
     * result goes to updateList on success.
     */
    private void getListData() {
        GetCommunityListRequest request = new GetCommunityListRequest();
        request.setSession(getSession());
        request.setPageNum(pageNum);
        request.setPageSize(10);
        request.setCommunityType(communityType);
        RetrofitUtils.getApiUrl()
                .communityList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CommunityResponse>() {
                    @Override
                    public void onSuccess(CommunityResponse result) {
                        updateList(result);
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the list. A failed later page keeps the
                        // existing rows and leaves pageNum unchanged, so the next load-more asks
                        // for the same page again.
                        if (pageNum == 1) {
                            newsInfoAdapter.setList(null);
                        }
                        if (newsInfoAdapter.getData().size() == 0) {
                            newsInfoAdapter.setEmptyView(R.layout.empty_community);
                        }
                    }
                });
    }

    /**
     * Splits the work between two steps. doOnIOThread copies the rows into tempList and adds a
     * formatted date string to each one, then doOnUIThread updates the refresh layout and the
     * adapter.
     */
    private void updateList(CommunityResponse result) {
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {
                if (result != null) {
                    // No-more-data is set once the returned page reaches the page count. For
                    // example, page 3 of 3 gives 3 >= 3, so load-more stops, while page 2 of 3
                    // leaves it active.
                    srContent.setEnableNoMoreData(result.getPageNum() >= result.getPages());
                }
                srContent.refreshComplete(200);
                if (pageNum == 1) {
                    // On page 1 the list is replaced, even with null rows. Later pages are
                    // appended only when rows came back.
                    newsInfoAdapter.setList(tempList);
                } else if (tempList != null) {
                    newsInfoAdapter.addData(tempList);
                }
                if (result != null) {
                    // The next page comes from the server's reported page, not a local counter. A
                    // reply for page 2 sets pageNum to 3.
                    pageNum = result.getPageNum() + 1;
                }
                if (newsInfoAdapter.getData().size() == 0) {
                    newsInfoAdapter.setEmptyView(R.layout.empty_community);
                }
            }

            @Override
            public void doOnIOThread() {
                // A null result leaves tempList as the previous response's rows, so doOnUIThread
                // can show those again.
                if (result != null) {
                    tempList = result.getRows();
                    if (tempList != null) {
                        for (NewsInfo newsInfo : tempList) {
                            newsInfo.setCreateDateStr(DateUtils.convertTo(newsInfo.getCreateDate(), context));
                        }
                    }
                }
            }
        });
    }

    private void initView(View view) {
        srContent = view.findViewById(R.id.sr_content);
        rvContent = view.findViewById(R.id.rv_content);
    }

    //订阅关注通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void followEvent(FollowEvent event) {
        // Updates every row by the followed user, not only the first one, because one user can
        // have several posts in the feed.
        if (event != null) {
            for (int i = 0; i < newsInfoAdapter.getData().size(); i++) {
                if (newsInfoAdapter.getData().get(i).getUserId() == (event.getUserId())) {
                    newsInfoAdapter.getData().get(i).setFollowStatus(event.getState());
                    newsInfoAdapter.notifyItemChanged(i, "111");
                }
            }
        }
    }

    //用户信息通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent event) {
        // The event's contents are not read. Rows by the current user take the avatar and nickname
        // from UserInfoHelper.
        for (int i = 0; i < newsInfoAdapter.getData().size(); i++) {
            if (newsInfoAdapter.getData().get(i).getUserId() == (getUserId())) {
                newsInfoAdapter.getData().get(i).setHeaderUrl(UserInfoHelper.getInstance().getHeadUrl());
                newsInfoAdapter.getData().get(i).setNickName(UserInfoHelper.getInstance().getNickname());
                newsInfoAdapter.notifyItemChanged(i, "111");
            }
        }
    }

    //删除动态通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delCommunityEvent(DelCommunityEvent event) {
        if (event != null) {
            // Post ids are treated as unique, so the search stops at the first match; -1 means the
            // post is not in the loaded pages, and nothing is removed.
            int position = -1;
            for (int i = 0; i < newsInfoAdapter.getData().size(); i++) {
                if (newsInfoAdapter.getData().get(i).getId() == event.getCommId()) {
                    position = i;
                    break;
                }
            }

            if (position != -1)
                newsInfoAdapter.removeAt(position);

            // Checked after every removal, so deleting the last row shows the empty layout.
            if (newsInfoAdapter.getData().size() == 0)
                newsInfoAdapter.setEmptyView(R.layout.empty_community);
        }
    }

    //设置隐私通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPrivacyEvent(SetPrivacyEvent event) {
        if (event != null) {
            //回来的是删除
            if (event.getState() == 0) {
                int position = -1;
                for (int i = 0; i < newsInfoAdapter.getData().size(); i++) {
                    if (newsInfoAdapter.getData().get(i).getId() == event.getCommId()) {
                        position = i;
                        break;
                    }
                }

                if (position != -1)
                    newsInfoAdapter.removeAt(position);

                if (newsInfoAdapter.getData().size() == 0)
                    newsInfoAdapter.setEmptyView(R.layout.empty_community);
            }
        }
    }

    //发动态通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addNewsEvent(AddNewsEvent event) {
        // A new post reloads the feed from page 1 instead of inserting a row locally.
        pageNum = 1;
        getListData();
    }

    private void transContent(int commId, String content, String curLanguageCode) {
        // The arguments are reordered from (id, text, language) to (id, language, text) to match
        // translationText.
        RxHelper.translationText(commId, curLanguageCode, content);
    }

    //翻译结果通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void transEvent(TransEvent event) {
        if (event != null) {
            int commId = event.getCommId();
            for (int i = 0; i < newsInfoAdapter.getData().size(); i++) {
                // Every row with the matching id gets the translation, and a non-null payload is
                // passed to the changed-item notification.
                if (newsInfoAdapter.getData().get(i).getId() == commId) {
                    newsInfoAdapter.getData().get(i).setTrans(event.getTrans());
                    newsInfoAdapter.notifyItemChanged(i, "111");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCommunityEvent(UpdateCommunityEvent event) {
        if (event != null) {
            // Only the like avatars, like status, like count and comment count are copied; other
            // fields of the incoming post are not read.
            NewsInfo communityInfo = event.getNewsInfo();
            if (communityInfo != null) {
                for (int i = 0; i < newsInfoAdapter.getData().size(); i++) {
                    if (newsInfoAdapter.getData().get(i).getId() == communityInfo.getId()) {
                        newsInfoAdapter.getData().get(i).setGiveUserheaderList(communityInfo.getGiveUserheaderList());
                        newsInfoAdapter.getData().get(i).setGiveStatus(communityInfo.getGiveStatus());
                        newsInfoAdapter.getData().get(i).setGiveCount(communityInfo.getGiveCount());
                        newsInfoAdapter.getData().get(i).setCommentsCount(communityInfo.getCommentsCount());
                        newsInfoAdapter.notifyItemChanged(i, "111");
                    }
                }
            }
        }
    }

    /**
     * The position is captured when the dialog opens and read again when the right button is
     * pressed. Pressing the left button just closes the dialog without unfollowing.
     */
    private void showAskDialog(int position) {
        commonDialog = new CommonDialog(context, getString(R.string.cancel_follow));
        commonDialog.setOnClickViewListener(new CommonDialog.OnClickViewListener() {
            @Override
            public void clickLeft() {

            }

            @Override
            public void clickRight() {
                RxHelper.unFollowUser(newsInfoAdapter.getItem(position).getUserId());
            }
        });
        commonDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open unfollow dialog with the view and unregisters from EventBus, balancing
        // the registration made in onFragmentFirstVisible.
        closeDialogSafety(commonDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
