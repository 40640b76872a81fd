/*
 * Lists the people attached to one activity, identified by the "eventId" intent extra. onCreate
 * sets up the list and refresh layout, then getData requests the whole list in one call, with no
 * paging. Pull-to-refresh repeats that request, and load-more does nothing.
 */
package com.belrerio.mema;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.AtPeopleAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.AtPeopleInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.SessionAndIdRequest;
import com.belrerio.mema.utils.ItemDecorationPowerful;

import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

public class TeamAtPeopleActivity extends BaseActivity {
    private CommonTitleView ctvTitle;
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;
    /**
     * Activity id from the "eventId" extra; it is 0 when the extra is absent, and that 0 is still
     * sent to the server.
     */
    private int at_id;
    private AtPeopleAdapter atPeopleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_at_people);
        initView();
        at_id = getIntent().getIntExtra("eventId", 0);
        ctvTitle.setBackClick(this);
        atPeopleAdapter = new AtPeopleAdapter(R.layout.item_at_people);
        // Draws 1dp separators in a light grey color, with a 16dp value passed as well.
        rvContent.addItemDecoration(new ItemDecorationPowerful(1, getResColor(R.color.color_f5f5f5), dipToPx(1), dipToPx(16)));
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(atPeopleAdapter);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                getData();
            }

            // Left empty because the server returns the full list at once, so there is never
            // another page to fetch.
            @Override
            public void onLoadingMore() {

            }
        });

        // Stops the load-more gesture from being offered when the list does not fill the screen.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        getData();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void getData() {

        SessionAndIdRequest sessionAndIdRequest = new SessionAndIdRequest();
        sessionAndIdRequest.setSession(getSession());
        sessionAndIdRequest.setId(at_id);
        RetrofitUtils.getApiUrl()
                .selectTeamActivityUserList(sessionAndIdRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<AtPeopleInfo>>() {
                    @Override
                    public void onSuccess(List<AtPeopleInfo> data) {
                        srContent.refreshComplete(200);
                        // Replaces the adapter contents with the full returned list on every
                        // successful load.
                        atPeopleAdapter.setList(data);
                    }

                    @Override
                    public void onFailure(int errCode, int code) {
                        // On failure the refresh indicator is closed but the previously shown list
                        // is kept.
                        srContent.refreshComplete(200);
                    }
                });
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        srContent = findViewById(R.id.sr_content);
        rvContent = findViewById(R.id.rv_content);
    }

}
