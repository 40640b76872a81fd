/*
 * Lists competitions page by page from the server, with pull-to-refresh and load-more, and opens
 * CompetitionDetailActivity with the tapped item. It also handles being opened from a link that
 * carries an "id" query parameter: it fetches that one competition and opens its detail screen.
 * Links are handled both at creation and through onNewIntent. pageNum is shared state. A refresh
 * or an UpdateCompetitionEvent resets it to 1, and each successful page moves it forward. If no
 * user info is stored, link handling logs the user out instead.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.CompetitionAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.UpdateCompetitionEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.CompetitionInfo;
import com.belrerio.mema.network.bean.request.PageSessionRequest;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.network.bean.response.CompetitionResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.ItemDecorationPowerful;
import com.belrerio.mema.utils.UserInfoHelper;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompetitionActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;

    private CompetitionAdapter competitionAdapter;
    /**
     * The next page to request. A value of 1 makes the response replace the list, while higher
     * values append to it. It stays 0 until something sets it to 1.
     */
    private int pageNum;

    private void initView(){
        ctvTitle = findViewById(R.id.ctv_title);
        srContent = findViewById(R.id.sr_content);
        rvContent = findViewById(R.id.rv_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition);
        initView();

        ctvTitle.setBackClick(this);

        competitionAdapter = new CompetitionAdapter();
        // The tapped CompetitionInfo itself is passed as the "info" extra, the same key the link
        // path uses.
        competitionAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            if(isFastClick())return;
            Intent intent = new Intent(this, CompetitionDetailActivity.class);
            intent.putExtra("info",competitionAdapter.getItem(i));
            startActivity(intent);
        });

        // Adds a transparent 10dp gap between list items.
        rvContent.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL,getResColor(R.color.transparent),dipToPx(10)));
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(competitionAdapter);

        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A refresh restarts from page 1 so the response replaces everything shown.
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                // Load-more reuses pageNum, which the last successful response already advanced.
                getData();
            }
        });
        // Load-more stays off while the rows do not fill the screen.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Starts the first load automatically.
        srContent.autoRefresh();

        // Handles a link in the launching intent; onNewIntent covers links that arrive while this
        // activity is reused.
        dealH5Jump(getIntent());

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealH5Jump(intent);
    }

    // Opens the competition details when started from a link carrying an "id" parameter
    private void dealH5Jump(Intent intent){
        // Without stored user info, the user is logged out and the link is not processed.
        if(UserInfoHelper.getInstance().getUserInfoEntity() == null){
            userLogout();
            return;
        }
        try{
            if(intent != null && intent.getData() != null){
                // For a query of id=42 the details of competition 42 are fetched. A non-numeric id
                // throws in parseInt and is caught, so nothing opens.
                String id = intent.getData().getQueryParameter("id");
                if(id != null){
                    getData(Integer.parseInt(id));
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches a single competition by id and opens its detail screen only when the result is
     * non-null; failures leave the screen unchanged.
     */
    private void getData(int id){
        SessionAndIdRequest request = new SessionAndIdRequest();
        request.setId(id);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().getCompetitionDetail(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CompetitionInfo>() {
                    @Override
                    public void onSuccess(CompetitionInfo info) {
                        if(info != null){
                            Intent intent = new Intent(CompetitionActivity.this.getContext(), CompetitionDetailActivity.class);
                            intent.putExtra("info",info);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {

                    }
                });
    }

    /**
     * Requests one page of 20 competitions in the app's current language.
     */
    private void getData(){
        PageSessionRequest request = new PageSessionRequest();
        request.setLanguageType(AppUtils.getLanguageIndex());
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl().selectCompetitionList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<CompetitionResponse>() {
                    @Override
                    public void onSuccess(CompetitionResponse competitionResponse) {
                        // The refresh or load-more indicator is stopped on both success and
                        // failure.
                        srContent.refreshComplete(200);
                        if(competitionResponse != null){
                            if(pageNum == 1){
                                competitionAdapter.setList(competitionResponse.getRows());
                            }else{
                                competitionAdapter.addData(competitionResponse.getRows());
                            }
                            // Example: with pageNum 2 of 3 pages, more data remains and pageNum
                            // becomes 3. With pageNum 3 of 3, the no-more-data state is set and
                            // pageNum stays.
                            if(competitionResponse.getPageNum() >= competitionResponse.getPages()){
                                srContent.setEnableNoMoreData(true);
                            }else{
                                srContent.setEnableNoMoreData(false);
                                pageNum = competitionResponse.getPageNum() + 1;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, int type) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the list, while a failed later page keeps the
                        // rows already loaded.
                        if(pageNum == 1){
                            competitionAdapter.setList(null);
                        }

                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCompetitionEvent(UpdateCompetitionEvent event){
        // Reloads from the first page directly, without showing the refresh indicator first.
        pageNum = 1;
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
