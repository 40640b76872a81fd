/*
 * Shows the competitions the signed-in user has joined as a paged list, under a header with the
 * participation count, distance with its unit, and total time. Two requests run on their own.
 * getData fills the list 20 rows per page, using the shared pageNum to choose between replacing
 * and appending. getUserRankInfo fills the header only when the fragment first becomes visible.
 * Pull-to-refresh and UpdateCompetitionEvent reload only the list from page 1, so the header
 * values stay as they were. Views are bound in onCreateView before onFragmentFirstVisible uses
 * them, and the EventBus registration is removed in onDestroyView.
 */
package com.belrerio.mema.ui.event_person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belrerio.mema.CompetitionDetailActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.CompetitionAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.eventbus.UpdateCompetitionEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.network.bean.request.PageSessionRequest;
import com.belrerio.mema.network.bean.request.SessionRequest;
import com.belrerio.mema.network.bean.response.CompetitionResponse;
import com.belrerio.mema.network.bean.response.PersonalRankResponse;
import com.belrerio.mema.utils.ItemDecorationPowerful;
import com.belrerio.mema.utils.UnitConversionUtil;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnlineEventFragment extends BaseFragment {

    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    /**
     * The next page to request. It holds 0 until onFragmentFirstVisible sets it to 1 just before
     * the first load.
     */
    private int pageNum;
    private CompetitionAdapter competitionAdapter;
    private MediumBoldTextView tvJoinCount;
    private MediumBoldTextView tvDistance;
    private TextView tvDistanceUnit;
    private MediumBoldTextView tvTime;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fm_online_event, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();


        competitionAdapter = new CompetitionAdapter();
        competitionAdapter.setMy(true);
        competitionAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Returns early when isFastClick reports true, so a quick repeated tap does not start
            // the detail screen a second time.
            if (isFastClick()) return;
            Intent intent=new Intent(context,CompetitionDetailActivity.class);
            // The whole tapped item is passed under the key "info", not just an id.
            intent.putExtra("info",competitionAdapter.getItem(position));
            startActivity(intent);
        });
        rvContent.addItemDecoration(new ItemDecorationPowerful(1, getResColor(R.color.transparent), dipToPx(12)));
        rvContent.setLayoutManager(new LinearLayoutManager(context));
        rvContent.setAdapter(competitionAdapter);
        // Turns load-more on, so onLoadingMore below is called.
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                pageNum=1;
                getData();
            }
            @Override
            public void onLoadingMore() {
                getData();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // This must be set before getData, because getData sends pageNum and a value of 1 makes
        // the response replace the list.
        pageNum = 1;
        getData();
        // The header totals are fetched only here, not on refresh or on an UpdateCompetitionEvent.
        getUserRankInfo();
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void getUserRankInfo() {
        SessionRequest sessionRequest=new SessionRequest();
        sessionRequest.setSession(getSession());
        RetrofitUtils.getApiUrl().queryActivityUserData(sessionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<PersonalRankResponse>() {
                    @Override
                    public void onSuccess(PersonalRankResponse data) {
                        // A null response leaves the header views unchanged.
                        if (data != null) {
                            tvJoinCount.setText(String.valueOf(data.getParticiTotal()));

                            // The raw distance becomes a UnitBean, whose value and unit go to two
                            // separate text views.
                            UnitBean unitBean = UnitConversionUtil.distanceSetting(data.getDistance());
                            tvDistance.setText(unitBean.getValue());
                            tvDistanceUnit.setText(unitBean.getUnit());

                            // The total time is formatted as a string by timeToHM before it is
                            // shown.
                            String tv_duration = UnitConversionUtil.timeToHM(data.getTotalTime());
                            tvTime.setText(tv_duration);
                        }
                    }

                    @Override
                    public void onFailure(int reCode, int statCode) {

                    }
                });
    }

    /**
     * Same paging as the offline list, but with 20 rows per page. With pages=2, page 1 sets
     * pageNum to 2. Page 2 then gives 2 >= 2, which turns on no-more-data and leaves pageNum at 2.
     */
    private void getData() {
        PageSessionRequest request=new PageSessionRequest();
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().selectMyCompetitionList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CompetitionResponse>() {
                    @Override
                    public void onSuccess(CompetitionResponse data) {
                        srContent.refreshComplete(200);
                        if (data != null) {
                            if (pageNum == 1) {
                                competitionAdapter.setList(data.getRows());
                            } else {
                                competitionAdapter.addData(data.getRows());
                            }
                            if (data.getPageNum() >= data.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = data.getPageNum() + 1;
                            }
                        }
                        // The empty layout is set after every response and appears only when the
                        // adapter holds no rows.
                        competitionAdapter.setEmptyView(R.layout.empty_competition);
                    }

                    @Override
                    public void onFailure(int reCode, int statCode) {
                        srContent.refreshComplete(200);
                        // Only a failed first page clears the list. A failed later page keeps the
                        // loaded rows and leaves pageNum unchanged, so the next load-more asks for
                        // that page again.
                        if (pageNum == 1) competitionAdapter.setList(null);
                        competitionAdapter.setEmptyView(R.layout.empty_competition);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCompetitionEvent(UpdateCompetitionEvent event){
        pageNum=1;
        getData();
    }

    private void initView(View view) {
        tvJoinCount = view.findViewById(R.id.tv_join_count);
        tvDistance = view.findViewById(R.id.tv_distance);
        tvDistanceUnit = view.findViewById(R.id.tv_distance_unit);
        tvTime = view.findViewById(R.id.tv_time);
        srContent = view.findViewById(R.id.sr_content);
        rvContent = view.findViewById(R.id.rv_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check avoids unregistering a fragment that was never registered.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
