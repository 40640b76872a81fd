/*
 * Shows a user's achievement medals in a three-column pull-to-refresh grid, with a detail dialog
 * for a tapped medal. Views are bound in onCreateView. The adapter, grid and refresh listener are
 * set up in onFragmentFirstVisible, and its automatic refresh runs getUserMedal, which fills the
 * adapter from the achievement list of the response. The same MedalDialog instance is created on
 * the first tap, refilled on each later tap and closed in onDestroy.
 */
package com.belrerio.mema.ui.medal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.MedalAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.dialog.MedalDialog;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MedalInfo;
import com.belrerio.mema.network.bean.request.SessionUserIdRequest;
import com.belrerio.mema.network.bean.response.MedalResponse;
import com.belrerio.mema.utils.GlideUtils;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

public class AchievementMedalFragment extends BaseFragment {
    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;

    private MedalAdapter medalAdapter;

    private MedalDialog medalDialog;

    /**
     * Must be set through setUserId before the first refresh. It is sent with the request and
     * compared on every tap, and it stays 0 if never set.
     */
    private long userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_medal_2, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The adapter is created only here, so no refresh may run before this method.
        medalAdapter = new MedalAdapter(context);
        medalAdapter.setOnItemClickListener((adapter, view, position) -> {
            showMedalDialog(position);
        });
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        rvContent.setLayoutManager(manager);
        rvContent.setAdapter(medalAdapter);

        // The whole list comes from one call, so load-more stays disabled and its callback is
        // empty.
        srContent.setDisableLoadMore(true);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                getUserMedal();
            }

            @Override
            public void onLoadingMore() {

            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Fires the initial load. Later pulls reach getUserMedal through onRefreshing.
        srContent.autoRefresh();
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    private void getUserMedal() {
        SessionUserIdRequest request = new SessionUserIdRequest();
        request.setSession(getSession());
        request.setUserId(userId);
        RetrofitUtils.getApiUrl().getUserMedal(request).compose(this.observableToMain())
                .subscribe(new MyObserver<MedalResponse>() {
                    @Override
                    public void onSuccess(MedalResponse data) {
                        srContent.refreshComplete(200);
                        // With a null body the old items stay. The empty layout is set only when
                        // no items remain after this point.
                        if (data != null) {
                            medalAdapter.setList(data.getAchievementMedalList());
                        }
                        if (medalAdapter.getData().size() == 0) {
                            medalAdapter.setEmptyView(R.layout.empty_medal_2);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, int code) {
                        srContent.refreshComplete(200);
                        // A failed request keeps whatever is already shown, and shows the empty
                        // layout only if the list was never filled.
                        if (medalAdapter.getData().size() == 0) {
                            medalAdapter.setEmptyView(R.layout.empty_medal_2);
                        }
                    }
                });
    }

    private void showMedalDialog(int position) {
        // Clicks are ignored when the id from setUserId differs from getUserId() in the base
        // class.
        if (getUserId() != userId) {
            return;
        }
        MedalInfo medalInfo = medalAdapter.getItem(position);
        // The dialog is built lazily and then reused, so each field below is rewritten on every
        // tap.
        if (medalDialog == null) {
            medalDialog = new MedalDialog(context);
        }
        medalDialog.getTvTitle().setText(R.string.medal_type_2);
        // Only status "1" counts as unlocked. Every other value shows the locked text.
        if ("1".equals(medalInfo.getStatus())) {
            medalDialog.getTvState().setText(R.string.unlock_medal);
        } else {
            medalDialog.getTvState().setText(R.string.lock_medal);
        }

        GlideUtils.loadImgByUrl(context, medalDialog.getIvShow(), medalInfo.getMedalUrl());
        // The medal's condition value is inserted into the cond_count_ride_1 format string.
        String s = String.format(getResString(R.string.cond_count_ride_1), medalInfo.getMedalCondition());
        medalDialog.getTvCondition().setText(s);
        medalDialog.show();
    }


    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        srContent = view.findViewById(R.id.sr_content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDialogSafety(medalDialog);
    }
}
