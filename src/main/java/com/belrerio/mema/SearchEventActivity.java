/*
 * Shows a paged list of offline events, either as a keyword-free recommendation feed or as keyword
 * search results, with this user's earlier searches shown as tappable chips. The search button,
 * the text watcher and pull-to-refresh change `searchContent` and `pageNum`, then call `getData`.
 * `getData` builds the request from those two fields and any known coordinates. Its callback
 * either replaces the list or appends to it, and moves `pageNum` forward. An EventBus
 * subscription, held from creation to destruction, reloads the first page whenever an update event
 * arrives.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.belrerio.mema.adapter.OfflineEventAdapter;
import com.belrerio.mema.adapter.SearchHistoryAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.ActivitySummaryInfo;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SearchHistoryEntity;
import com.belrerio.mema.eventbus.UpdateActivityEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.OfflineActivityRequest;
import com.belrerio.mema.network.bean.response.ActivityResponse;
import com.belrerio.mema.utils.ItemDecorationPowerful;
import com.belrerio.mema.utils.LocationHelper;

import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchEventActivity extends BaseActivity {

    private LinearLayout ctvTitle;
    private RelativeLayout viewBack;
    private EditText etSearch;
    private MediumBoldTextView tvSearch;
    private LinearLayout viewRecommend;
    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    private OfflineEventAdapter offlineEventAdapter;
    /**
     * Next page to request. It starts at 1, becomes the response's page plus one after a non-final
     * page, and is set back to 1 before every new query.
     */
    private int pageNum = 1;

    private LinearLayout viewSearchRecord;
    private RecyclerView rvSearch;
    private ImageView ivClearRecord;
    private SearchHistoryAdapter searchHistoryAdapter;

    /**
     * Keyword from the last search-button press; it is not updated while typing. Null or empty
     * makes `getData` request the recommendation feed instead of a search.
     */
    private String searchContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_event);
        initView();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        offlineEventAdapter = new OfflineEventAdapter(R.layout.item_offline_event);
        offlineEventAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                // Opens the detail screen for the tapped event, passing only its id.
                ActivitySummaryInfo info = offlineEventAdapter.getItem(position);
                Intent intent = new Intent(getContext(), TeamAtDetailActivity.class);
                intent.putExtra("activity_id", info.getId());
                startActivity(intent);
            }
        });
        rvContent.addItemDecoration(new ItemDecorationPowerful(1, getResColor(R.color.transparent), dipToPx(8)));
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(offlineEventAdapter);

        // First load runs with `searchContent` still null, so it fetches page 1 of the non-search
        // source.
        getData();

        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // With no keyword, a pull only closes the refresh indicator and does not reload
                // the list.
                if (TextUtils.isEmpty(searchContent)) {
                    srContent.refreshComplete(200);
                } else {
                    pageNum = 1;
                    getData();
                }
            }

            @Override
            public void onLoadingMore() {
                // No reset here: `pageNum` was already moved to the next page by the previous
                // successful response.
                getData();
            }
        });
        // Keeps load-more from firing when the list is too short to fill the view.
        srContent.setDisableLoadMoreWhenContentNotFull(true);

        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // The text is read only when the button is pressed, and the keyboard is hidden
                // even if the field turns out empty. An empty field leaves the current results and
                // panels as they are.
                searchContent = etSearch.getText().toString();
                if (TextUtils.isEmpty(searchContent)) return;
                SearchHistoryEntity historyEntity = new SearchHistoryEntity();
                historyEntity.setContent(searchContent);
                historyEntity.setUserId(getUserId_2());
                // Type 2 marks history entries from this screen; the query in `updateSearch` and
                // the delete on the clear icon use the same value, so all three act on the same
                // set of entries.
                historyEntity.setType(2);
                DbUtils.saveSearchHistory(historyEntity);
                viewRecommend.setVisibility(View.GONE);
                viewSearchRecord.setVisibility(View.GONE);

                pageNum = 1;
                getData();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reacts only when the field becomes empty, which switches back to recommendation
                // mode: the history is refreshed, the recommend panel is shown, the keyword is
                // cleared and page 1 is reloaded. Typing non-empty text does nothing until the
                // search button is pressed.
                if (TextUtils.isEmpty(etSearch.getText().toString())) {
                    hideSoftInput();
                    updateSearch();
                    viewRecommend.setVisibility(View.VISIBLE);
                    searchContent = null;

                    pageNum = 1;
                    getData();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchHistoryAdapter = new SearchHistoryAdapter(R.layout.item_search_history_1);
        searchHistoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                // Fills the field without starting a search, and puts the cursor at the end. The
                // text watcher also fires, but the text is not empty, so no reset happens.
                etSearch.setText(searchHistoryAdapter.getItem(position).getContent());
                etSearch.setSelection(etSearch.getText().toString().length());
            }
        });
        rvSearch.setLayoutManager(new FlexboxLayoutManager(this));
        rvSearch.setAdapter(searchHistoryAdapter);

        // Must run after `searchHistoryAdapter` is created above, because `updateSearch` hands the
        // list to it.
        updateSearch();

        ivClearRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes all of this user's type-2 entries, then re-queries so the section hides
                // if nothing remains.
                DbUtils.delSearchHistory(getUserId_2(), 2);
                updateSearch();
            }
        });

        // The check stops the same instance from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void updateSearch() {
        List<SearchHistoryEntity> list = DbUtils.querySearchHistory(getUserId_2(), 2);
        searchHistoryAdapter.setList(list);
        // A null list and an empty list both hide the history section.
        if (list == null || list.size() == 0) {
            viewSearchRecord.setVisibility(View.GONE);
        } else {
            viewSearchRecord.setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        OfflineActivityRequest request = new OfflineActivityRequest();
        request.setPageNum(pageNum);
        request.setPageSize(10);
        request.setSession(getSession());

        // The source code and the keyword are chosen by the same test the refresh listener uses:
        // no keyword sends 3, a keyword sends 4 along with the search text.
        if (TextUtils.isEmpty(searchContent)) {
            request.setDataSource(3);
        } else {
            request.setDataSource(4);
            request.setSearchNameOrId(searchContent);
        }

        // Latitude and longitude are checked separately, so a request can carry one without the
        // other.
        if (LocationHelper.getInstance().getLatitude1() != null) {
            request.setLat(String.valueOf(LocationHelper.getInstance().getLatitude1()));
        }
        if (LocationHelper.getInstance().getLongitude1() != null) {
            request.setLon(String.valueOf(LocationHelper.getInstance().getLongitude1()));
        }
        RetrofitUtils.getApiUrl().selectRecomdTeamActivityList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<ActivityResponse>() {
                    @Override
                    public void onSuccess(ActivityResponse response) {
                        // The refresh indicator is closed on both success and failure, so a pull
                        // or load-more never stays spinning.
                        srContent.refreshComplete(200);
                        if (response != null) {
                            // Uses the field's value when the response arrives: page 1 replaces
                            // the whole list, later pages are appended.
                            if (pageNum == 1) {
                                offlineEventAdapter.setList(response.getRows());
                            } else {
                                offlineEventAdapter.addData(response.getRows());
                            }
                            // Example: a response for page 2 of 5 sets `pageNum` to 3 and keeps
                            // load-more on. Page 5 of 5 marks no more data and leaves `pageNum`
                            // unchanged.
                            if (response.getPageNum() >= response.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = response.getPageNum() + 1;
                            }
                        }
                        // Set on every response, so a query that returns no rows shows the empty
                        // layout.
                        offlineEventAdapter.setEmptyView(R.layout.empty_event);
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the list so results from an earlier query are
                        // not left showing. A failed later page keeps the loaded items, and
                        // `pageNum` is not moved, so the next load-more asks for the same page
                        // again.
                        if (pageNum == 1) {
                            offlineEventAdapter.setList(null);
                        }
                        offlineEventAdapter.setEmptyView(R.layout.empty_event);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateActivityEvent(UpdateActivityEvent event) {
        // Reloads from page 1, keeping whichever mode `searchContent` currently selects.
        pageNum = 1;
        getData();
    }

    /**
     * Every listener in `onCreate` uses these fields, so this must run right after
     * `setContentView` and before any of them are set up.
     */
    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewBack = findViewById(R.id.view_back);
        etSearch = findViewById(R.id.et_search);
        tvSearch = findViewById(R.id.tv_search);
        viewRecommend = findViewById(R.id.view_recommend);
        rvContent = findViewById(R.id.rv_content);
        srContent = findViewById(R.id.sr_content);
        viewSearchRecord = findViewById(R.id.view_search_record);
        rvSearch = findViewById(R.id.rv_search);
        ivClearRecord = findViewById(R.id.iv_clear_record);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in `onCreate` so the bus no longer delivers events to a
        // destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
