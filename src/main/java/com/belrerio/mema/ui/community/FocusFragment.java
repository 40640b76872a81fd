/*
 * Shows a paged, pull-to-refresh list of community posts requested with community type 1, and
 * keeps its rows in step with app-wide EventBus events. In onFragmentFirstVisible it builds the
 * adapter and its click handlers, which either call RxHelper actions or open other activities,
 * then starts an automatic refresh. Each refresh or load-more calls getListData for the page in
 * pageNum; updateList formats dates on a worker thread into tempList, then on the UI thread
 * replaces or appends rows and advances pageNum. The subscribers either reload from page 1 or
 * patch or remove matching rows in place, and onDestroyView unregisters them.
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

public class FocusFragment extends BaseFragment {

    private ClassicSmoothRefreshLayout srContent;

    private RecyclerView rvContent;

    /**
     * Next page to request, counting from 1; reset to 1 for a full reload and set to the loaded
     * page plus one after each successful response.
     */
    private int pageNum = 1;

    private NewsInfoAdapter newsInfoAdapter;

    /**
     * Rows of the latest response, written in doOnIOThread and read in doOnUIThread of the same
     * updateList task.
     */
    private List<NewsInfo> tempList;

    /**
     * Latest unfollow confirmation dialog, kept so onDestroyView can close it if it is still
     * showing.
     */
    private CommonDialog commonDialog;

    /**
     * Sent as the community type of every list request made by this fragment.
     */
    private final static int communityType = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_focus, container, false);
        // Fills srContent and rvContent, which onFragmentFirstVisible, the list callbacks and the
        // event handlers all use.
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        newsInfoAdapter = new NewsInfoAdapter(context, rvContent);
        newsInfoAdapter.setAnimationEnable(false);
        // Only clicks on these child ids reach the child click listener below.
        newsInfoAdapter.addChildClickViewIds(R.id.ll_focus, R.id.view_like, R.id.iv_avatar, R.id.tv_name,
                R.id.view_comment, R.id.iv_pic, R.id.tv_desc, R.id.tv_trans, R.id.view_like_list, R.id.view_record);
        newsInfoAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            NewsInfo itemBean = newsInfoAdapter.getItem(position);
            if (view.getId() == R.id.ll_focus) {
                // A follow status of 0 sends a follow request at once; any other value asks for
                // confirmation first, and the unfollow is sent only from the dialog's right
                // button.
                if (itemBean.getFollowStatus() == 0) {
                    RxHelper.followUser(itemBean.getUserId());
                } else {
                    showAskDialog(position);
                }
            } else if (view.getId() == R.id.view_like) {
                // A give status of 0 sends a like, any other value cancels it; this handler does
                // not change the row itself.
                if (itemBean.getGiveStatus() == 0) {
                    RxHelper.giveALike(itemBean.getId());
                } else {
                    RxHelper.cancelLike(itemBean.getId());
                }
            } else if (view.getId() == R.id.view_like_list) {
                // isFastClick drops a repeated tap so the same screen is not started twice.
                if (!isFastClick()) {
                    Intent intent = new Intent(context, LikeListActivity.class);
                    intent.putExtra("commId", itemBean.getId());
                    startActivity(intent);
                }
            } else if (view.getId() == R.id.iv_avatar || view.getId() == R.id.tv_name) {
                if (!isFastClick()) {
                    Intent intent = new Intent(getContext(), PersonalZoneActivity.class);
                    intent.putExtra("userId", itemBean.getUserId());
                    intent.putExtra("lev", itemBean.getLevel());
                    intent.putExtra("pendantUrl", itemBean.getPendantUrl());
                    startActivity(intent);
                }
            } else if (view.getId() == R.id.view_comment) {
                if (!isFastClick()) {
                    // Stores the tapped post in the shared view model before opening the detail
                    // screen; only this entry adds isFromComment, while the description tap and
                    // the row tap omit it.
                    communityViewModel.setCurNewsInfo(itemBean);
                    Intent intent = new Intent(context, CommunityDetailActivity.class);
                    intent.putExtra("isFromComment", true);
                    intent.putExtra("info_id", itemBean.getId());
                    startActivity(intent);
                }
            } else if (view.getId() == R.id.iv_pic) {
                if (!isFastClick()) {
                    // Passes the URLs of every picture of the post, whatever image was tapped.
                    ArrayList<String> imageList = new ArrayList<>();
                    for (CommunityPicInfo info : itemBean.getPictureList()) {
                        imageList.add(info.getPicture());
                    }
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putStringArrayListExtra("imageList", imageList);
                    startActivity(intent);
                }
            } else if (view.getId() == R.id.tv_desc) {
                if (!isFastClick()) {
                    communityViewModel.setCurNewsInfo(itemBean);
                    Intent intent = new Intent(context, CommunityDetailActivity.class);
                    intent.putExtra("info_id", itemBean.getId());
                    startActivity(intent);
                }

            } else if (view.getId() == R.id.tv_trans) {

                // A translation is requested only while the post has none; the text is stored and
                // the row redrawn by transEvent.
                if (TextUtils.isEmpty(itemBean.getTrans())) {
                    transContent(itemBean.getId(), itemBean.getDesc(), itemBean.getLanguage());
                }
            } else if (view.getId() == R.id.view_record) {
                if (!isFastClick()) {
                    // Starts the author's head image download before the details screen opens.
                    RxHelper.downLoadHead(itemBean.getUserId(), itemBean.getHeaderUrl());
                    Intent intent = new Intent(context, DetailsHomeActivity.class);
                    intent.putExtra("userId", itemBean.getUserId());
                    intent.putExtra("nickName", itemBean.getNickName());
                    // Cast to long so the extra is stored as a long rather than an int.
                    intent.putExtra("motionId", (long) itemBean.getRecordId());
                    intent.putExtra("title", "");
                    intent.putExtra("type", itemBean.getResponseV303().getMotionType());
                    intent.putExtra("isCompetition", itemBean.getResponseV303().getIsCompetition());
                    // A merge value of 1 becomes true; every other value becomes false.
                    intent.putExtra("isMerge", itemBean.getResponseV303().getMergeData() == 1);
                    startActivity(intent);
                }
            }
        });

        // A tap on the row itself opens the detail screen just like a tap on the description,
        // without isFromComment.
        newsInfoAdapter.setOnItemClickListener((adapter, view, pos) -> {
            if (isFastClick()) return;
            NewsInfo itemBean = newsInfoAdapter.getItem(pos);
            communityViewModel.setCurNewsInfo(itemBean);
            Intent intent = new Intent(context, CommunityDetailActivity.class);
            intent.putExtra("info_id", itemBean.getId());
            startActivity(intent);
        });

        newsInfoAdapter.addChildLongClickViewIds(R.id.tv_desc);
        newsInfoAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_desc) {
                NewsInfo itemBean = newsInfoAdapter.getItem(position);
                AppUtils.copyText(context, itemBean.getDesc());
                showToast(R.string.copyed);
            }
            // Returns true so the long press is consumed for every registered child view.
            return true;
        });

        rvContent.setLayoutManager(new LinearLayoutManager(context));
        // Keeps up to 20 off-screen rows cached.
        rvContent.setItemViewCacheSize(20);
        rvContent.setAdapter(newsInfoAdapter);
        if (rvContent.getItemAnimator() != null) {
            // A zero change duration makes the notifyItemChanged updates from the event handlers
            // redraw rows without a change animation.
            rvContent.getItemAnimator().setChangeDuration(0);
        }
        // Inflated against rvContent with attachToRoot false so it gets the list's layout params;
        // the adapter adds it as a footer.
        View bottom = getLayoutInflater().inflate(R.layout.view_news_bottom, rvContent,false);
        newsInfoAdapter.setFooterView(bottom);
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A pull-to-refresh restarts from page 1, whereas load-more keeps the pageNum left
                // by the last successful page.
                pageNum = 1;
                getListData();
            }

            @Override
            public void onLoadingMore() {
                getListData();
            }
        });
        // Load-more stays off while the list does not fill the screen.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Triggers onRefreshing, which makes the first request for page 1.
        srContent.autoRefresh();
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registered after the adapter exists, so no subscriber here can run while
            // newsInfoAdapter is still null.
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Requests page pageNum with 10 rows per page, using the current session and this fragment's
     * community type.
     */
    private void getListData() {
        GetCommunityListRequest request = new GetCommunityListRequest();
        request.setSession(getSession());
        request.setPageNum(pageNum);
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
                    public void onFailure(int code, int subCode) {
                        // On failure a first-page load clears the list, while a failed later page
                        // keeps the rows and leaves pageNum unchanged, so the next load-more asks
                        // for the same page again.
                        srContent.refreshComplete(200);
                        if (pageNum == 1) {
                            newsInfoAdapter.setList(null);
                        }
                        if (newsInfoAdapter.getData().size() == 0) {
                            newsInfoAdapter.setEmptyView(R.layout.empty_community);
                        }
                    }
                });
    }

    private void updateList(CommunityResponse result) {

        // Runs in two phases: doOnIOThread prepares tempList off the UI thread, then doOnUIThread
        // applies it to the adapter and the refresh layout.
        doTask(new Task<Void>() {
            @Override
            public void doOnUIThread(Void unused) {
                if (result != null) {
                    // No more data is shown once the loaded page reaches the page count; for
                    // example page 3 of 3 disables further load-more.
                    srContent.setEnableNoMoreData(result.getPageNum() >= result.getPages());
                }
                srContent.refreshComplete(200);
                // pageNum is still 1 on a refresh, so the rows are replaced rather than appended;
                // setList receives tempList even when it is null.
                if (pageNum == 1) {
                    newsInfoAdapter.setList(tempList);
                } else if (tempList != null) {
                    newsInfoAdapter.addData(tempList);
                }
                if (result != null) {
                    // For example, loading page 2 sets pageNum to 3; a null response leaves it
                    // unchanged.
                    pageNum = result.getPageNum() + 1;
                }
                if (newsInfoAdapter.getData().size() == 0) {
                    newsInfoAdapter.setEmptyView(R.layout.empty_community);
                }
            }

            @Override
            public void doOnIOThread() {
                if (result != null) {
                    tempList = result.getRows();
                    if (tempList != null) {
                        for (NewsInfo info : tempList) {
                            // Date strings are formatted here, on the worker thread, so the
                            // adapter only shows the prepared text.
                            info.setCreateDateStr(DateUtils.convertTo(info.getCreateDate(), context));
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void followEvent(FollowEvent followEvent) {
        if (followEvent != null) {
            // A follow change reloads the whole list from page 1.
            pageNum = 1;
            getListData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent updateUserInfoEvent) {
        // For every row written by the current user, copies the new head URL and nickname from
        // UserInfoHelper and redraws the row with the "111" payload.
        for (int i = 0; i < newsInfoAdapter.getData().size(); i++) {
            if (newsInfoAdapter.getData().get(i).getUserId() == getUserId()) {
                newsInfoAdapter.getData().get(i).setHeaderUrl(UserInfoHelper.getInstance().getHeadUrl());
                newsInfoAdapter.getData().get(i).setNickName(UserInfoHelper.getInstance().getNickname());
                newsInfoAdapter.notifyItemChanged(i, "111");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delCommunityEvent(DelCommunityEvent delCommunityEvent) {
        if (delCommunityEvent != null) {

            // Only the first row with the deleted post's id is removed; the empty view is set
            // whenever the list ends up empty.
            int pos = -1;
            for (int i = 0; i < newsInfoAdapter.getData().size(); i++) {
                if (newsInfoAdapter.getData().get(i).getId() == delCommunityEvent.getCommId()) {
                    pos = i;
                    break;
                }
            }

            if (pos != -1) {
                newsInfoAdapter.removeAt(pos);
            }

            if (newsInfoAdapter.getData().size() == 0) {
                newsInfoAdapter.setEmptyView(R.layout.empty_community);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPrivacyEvent(SetPrivacyEvent setPrivacyEvent) {
        // Only a privacy state of 0 removes the matching post from the list; any other state
        // leaves it in place.
        if (setPrivacyEvent != null && setPrivacyEvent.getState() == 0) {
            int pos = -1;
            for (int i = 0; i < newsInfoAdapter.getData().size(); i++) {
                if (newsInfoAdapter.getData().get(i).getId() == setPrivacyEvent.getCommId()) {
                    pos = i;
                    break;
                }
            }

            if (pos != -1) {
                newsInfoAdapter.removeAt(pos);
            }
            if (newsInfoAdapter.getData().size() == 0) {
                newsInfoAdapter.setEmptyView(R.layout.empty_community);
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addNewsEvent(AddNewsEvent addNewsEvent) {
        // A newly added post triggers a full reload from page 1 so it can appear in the list.
        pageNum = 1;
        getListData();
    }

    private void transContent(int id, String content, String language) {
        RxHelper.translationText(id, language, content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void transEvent(TransEvent transEvent) {
        if (transEvent != null) {
            // Every row with the event's post id gets the translated text and is redrawn with the
            // "111" payload.
            for (int i = 0; i < newsInfoAdapter.getData().size(); i++) {
                if (newsInfoAdapter.getData().get(i).getId() == transEvent.getCommId()) {
                    newsInfoAdapter.getData().get(i).setTrans(transEvent.getTrans());
                    newsInfoAdapter.notifyItemChanged(i, "111");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCommunityEvent(UpdateCommunityEvent updateCommunityEvent) {
        if (updateCommunityEvent != null) {
            NewsInfo newsInfo = updateCommunityEvent.getNewsInfo(); //有动态数据修改 包括点赞 留言
            if (newsInfo != null) {
                // Copies the liker avatars, like status, like count and comment count into every
                // row with the same id, then redraws it with the "111" payload.
                for (int i = 0; i < newsInfoAdapter.getData().size(); i++) {
                    if (newsInfoAdapter.getData().get(i).getId() == newsInfo.getId()) {
                        newsInfoAdapter.getData().get(i).setGiveUserheaderList(newsInfo.getGiveUserheaderList());
                        newsInfoAdapter.getData().get(i).setGiveStatus(newsInfo.getGiveStatus());
                        newsInfoAdapter.getData().get(i).setGiveCount(newsInfo.getGiveCount());
                        newsInfoAdapter.getData().get(i).setCommentsCount(newsInfo.getCommentsCount());
                        newsInfoAdapter.notifyItemChanged(i, "111");
                    }
                }
            }
        }
    }

    private void showAskDialog(int position) {
        commonDialog = new CommonDialog(context, getString(R.string.cancel_follow));
        commonDialog.setOnClickViewListener(new CommonDialog.OnClickViewListener() {

            @Override
            public void clickRight() {
                // The position is captured when the dialog opens, and the adapter item at that
                // position is read only when the right button is pressed.
                RxHelper.unFollowUser(newsInfoAdapter.getItem(position).getUserId());

            }

            @Override
            public void clickLeft() {
            }
        });
        commonDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog and unregisters from EventBus so no subscriber here runs once the view
        // is gone.
        closeDialogSafety(commonDialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
