/*
 * Shows a user's bikes in a list with pull-to-refresh. On first visibility it builds the adapter
 * and refresh layout and starts an automatic refresh, whose listener calls getUserBikeInfo. A
 * successful response fills the list, a failure clears it, and an empty list shows the empty_bike
 * layout. Tapping a bike opens EditBikeActivity with that bike and the user id, and an OK result
 * reloads the list; setUserId must be called before first visibility.
 */
package com.belrerio.mema.ui.zone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.EditBikeActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.UserBikeAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.UserBikeInfo;
import com.belrerio.mema.network.bean.request.GetUserBikeRequest;

import java.io.Serializable;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

public class MyBikeFragment extends BaseFragment {
    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;

    /**
     * Sent with each list request and passed to the edit screen, so both must refer to the same
     * user.
     */
    private long userId;

    private UserBikeAdapter userBikeAdapter;

    /**
     * 跳转到编辑自行车
     */
    private final ActivityResultLauncher<Intent> launcherEditBike = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Only RESULT_OK reloads; a cancelled edit leaves the current list as it is.
        if (result.getResultCode() == Activity.RESULT_OK) {
            getUserBikeInfo(userId, getSession());
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fm_my_bike, container, false);
        initView(view);
        return view;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        userBikeAdapter = new UserBikeAdapter();
        userBikeAdapter.setOnItemClickListener((adapter, view, position) -> {
            // isFastClick drops rapid repeat taps so the edit screen is not launched twice.
            if (isFastClick()) return;
            Intent intent = new Intent(context, EditBikeActivity.class);
            // The cast to Serializable throws if the item type does not implement it.
            intent.putExtra("bike", (Serializable) userBikeAdapter.getData().get(position));
            intent.putExtra("userId", userId);
            launcherEditBike.launch(intent);
        });
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(userBikeAdapter);

        // Loading more is off, so onLoadingMore is left empty; each load replaces the whole list.
        srContent.setDisableLoadMore(true);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                getUserBikeInfo(userId, getSession());
            }

            @Override
            public void onLoadingMore() {
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Starts the first load through onRefreshing instead of calling getUserBikeInfo directly,
        // so the refresh indicator shows.
        srContent.autoRefresh();

    }

    /**
     * Builds a request from session and userId and calls selectUserBicycleList. Both callbacks end
     * the refresh so the spinner never stays on.
     */
    private void getUserBikeInfo(long userId, String session) {
        GetUserBikeRequest request = new GetUserBikeRequest();
        request.setSession(session);
        request.setUserId(userId);
        RetrofitUtils.getApiUrl().selectUserBicycleList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<UserBikeInfo>>() {
                    @Override
                    public void onSuccess(List<UserBikeInfo> result) {
                        srContent.refreshComplete(200);
                        userBikeAdapter.setList(result);
                        // The empty view is set only when the adapter holds no items after the
                        // update.
                        if (userBikeAdapter.getData().size() == 0)
                            userBikeAdapter.setEmptyView(R.layout.empty_bike);
                    }

                    @Override
                    public void onFailure(int code, int errorSubCode) {
                        srContent.refreshComplete(200);
                        // Only the failure path hides the loading dialog; setList(null) leaves no
                        // data, so the empty view check below always passes here.
                        hideLoadingDialog();
                        userBikeAdapter.setList(null);
                        if (userBikeAdapter.getData().size() == 0)
                            userBikeAdapter.setEmptyView(R.layout.empty_bike);
                    }
                });
    }


    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        srContent = view.findViewById(R.id.sr_content);
    }
}
