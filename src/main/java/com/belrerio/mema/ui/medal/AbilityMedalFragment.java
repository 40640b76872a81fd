/*
 * Shows a user's ability medals in a three-column pull-to-refresh grid and opens a detail dialog
 * when a medal is tapped. onCreateView only binds the two views. The adapter, grid and refresh
 * listener are built in onFragmentFirstVisible, which then starts a refresh that loads the list
 * through getUserMedal. The id given to setUserId is sent with the request and also checked in
 * showMedalDialog, so it must be set before the first refresh.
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

public class AbilityMedalFragment extends BaseFragment {
    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;

    private MedalAdapter medalAdapter;

    /**
     * Stays 0 until setUserId is called, and is read both when a request is built and when a medal
     * is tapped.
     */
    private long userId;

    private MedalDialog medalDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_medal_1, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The adapter exists only from this point, so getUserMedal and its callbacks depend on
        // this method having run first.
        medalAdapter = new MedalAdapter(context);
        medalAdapter.setOnItemClickListener((adapter, view, position) -> {
            showMedalDialog(position);
        });
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        rvContent.setLayoutManager(manager);
        rvContent.setAdapter(medalAdapter);

        // All medals arrive in one response, so only pull-to-refresh is wired and onLoadingMore
        // stays empty.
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
        // Starts the first load without a pull gesture. Each later pull calls getUserMedal again
        // through onRefreshing.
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
                        // A null body leaves the previous items in place. In either case the empty
                        // layout is set only when the adapter ends up holding no items.
                        if (data != null) {
                            medalAdapter.setList(data.getAbilityMedalList());
                        }
                        if (medalAdapter.getData().size() == 0) {
                            medalAdapter.setEmptyView(R.layout.empty_medal_1);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, int code) {
                        srContent.refreshComplete(200);
                        // On an error, items already shown are kept, and the empty layout appears
                        // only if nothing was ever loaded.
                        if (medalAdapter.getData().size() == 0) {
                            medalAdapter.setEmptyView(R.layout.empty_medal_1);
                        }
                    }
                });
    }

    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        srContent = view.findViewById(R.id.sr_content);
    }

    private void showMedalDialog(int position) {
        // Taps do nothing unless the id passed to setUserId equals getUserId() from the base
        // class.
        if (getUserId() != userId) {
            return;
        }
        MedalInfo medalInfo = medalAdapter.getItem(position);
        // The dialog is created once and reused, so the title, state, image and condition below
        // are overwritten on every tap.
        if (medalDialog == null) {
            medalDialog = new MedalDialog(context);
        }
        medalDialog.getTvTitle().setText(R.string.medal_type_1);
        // Status "1" shows the unlocked text, and any other value, null included, shows the locked
        // text.
        if ("1".equals(medalInfo.getStatus())) {
            medalDialog.getTvState().setText(R.string.unlock_medal);
        } else {
            medalDialog.getTvState().setText(R.string.lock_medal);
        }
        GlideUtils.loadImgByUrl(context, medalDialog.getIvShow(), medalInfo.getMedalUrl());

        String s = String.format(getResString(R.string.cond_count_ride), medalInfo.getMedalCondition());
        medalDialog.getTvCondition().setText(s);
        medalDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDialogSafety(medalDialog);
    }
}
