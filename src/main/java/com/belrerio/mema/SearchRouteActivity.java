/*
 * Runs a route search screen. A text field is debounced through a Handler so that, once it is
 * cleared, the screen switches back to a chip list of saved searches read from the local database
 * for the current mapType. Pressing search or tapping a saved chip stores or refreshes that search
 * record, resets pageNum to 1 and calls getRouteList, which fills or extends the paged
 * RoadBookAdapter. Collect toggles call the server, then post EventBus events that this activity
 * also receives to update the row's collection flag. The shared state is pageNum and content,
 * which every page request reads.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.belrerio.mema.adapter.RoadBookAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.FlowLayout;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SearchRouteRecordEntity;
import com.belrerio.mema.eventbus.CancelCollectRouteEvent;
import com.belrerio.mema.eventbus.CollectRouteEvent;
import com.belrerio.mema.eventbus.SelectLinkRoteEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.RouteListInfo;
import com.belrerio.mema.network.bean.request.RouteCollectRequest;
import com.belrerio.mema.network.bean.request.SelectRouteRequest;
import com.belrerio.mema.network.bean.response.SelectRouteResponse;

import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchRouteActivity extends BaseActivity implements View.OnClickListener {
    private EditText etSearch;
    private RecyclerView rvContent;
    private MediumBoldTextView tvSearch;
    private RoadBookAdapter roadBookAdapter;

    /**
     * Next page to request. It is reset to 1 for each new search or pull-to-refresh, and onSuccess
     * moves it to the server's pageNum + 1 while more pages remain.
     */
    private int pageNum = 1;

    private RelativeLayout viewBack;

    /**
     * Last submitted query, sent as routeNameID. Typing alone never changes it, so refresh and
     * load-more keep using the submitted text even after the field has been edited.
     */
    private String content;

    private FlowLayout flSearch;
    private LinearLayout viewSearchRecord;

    private ClassicSmoothRefreshLayout srContent;
    private ImageView ivClose;

    private Handler handler;

    /**
     * Debounced reaction to text edits. An empty field hides the results, shows the history and
     * rebuilds it from the database. A non-empty field only shows the clear icon and does not
     * start a search.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(etSearch.getText().toString())) {
                srContent.setVisibility(View.INVISIBLE);
                viewSearchRecord.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.INVISIBLE);

                loadSearchRecord();
            } else {
                ivClose.setVisibility(View.VISIBLE);
            }
        }
    };

    private LinearLayout ctvTitle;
    /**
     * Read from the "type" intent extra, defaulting to 0. Value 1 makes a row tap return the route
     * through EventBus instead of opening its detail screen.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_route);

        initView();

        type = getIntent().getIntExtra("type", 0);

        tvSearch.setOnClickListener(this);
        roadBookAdapter = new RoadBookAdapter();
        // The child click listener below only fires for ids registered here, so view_collect must
        // be added before taps on it are delivered.
        roadBookAdapter.addChildClickViewIds(R.id.view_collect);
        roadBookAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.view_collect) {
                    RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
                    // A collection value above 0 counts as collected, so the tap toggles it. The
                    // row itself is only updated later, when the event posted after a successful
                    // server call arrives.
                    if (routeListInfo.getCollection() > 0) {
                        cancelCollect(routeListInfo.getId());
                    } else {
                        collect(routeListInfo.getId());
                    }
                }
            }
        });

        roadBookAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Repeated taps are dropped while isFastClick reports true, which avoids stacking
            // several detail screens or events.
            if (isFastClick()) {
                return;
            }

            if (type == 1) {
                RouteListInfo routeListInfo = roadBookAdapter.getItem(position);

                SelectLinkRoteEvent selectLinkRoteEvent = new SelectLinkRoteEvent();
                selectLinkRoteEvent.setRouteListInfo(routeListInfo);
                // This activity subscribes to the same event in selectLinkRoteEvent and finishes
                // there, so in selection mode a tap hands the route over and then closes the
                // screen.
                EventBus.getDefault().post(selectLinkRoteEvent);
            } else {
                RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
                Intent intent;
                // mapType 0 opens RouteDetailActivity; any other value opens
                // RouteDetailMapBoxActivity. Both receive the route's userId and routeId.
                if (routeViewModel.mapType == 0) {
                    intent = new Intent(getContext(), RouteDetailActivity.class);
                } else {
                    intent = new Intent(getContext(), RouteDetailMapBoxActivity.class);
                }
                intent.putExtra("userId", routeListInfo.getUserId());
                intent.putExtra("routeId", routeListInfo.getId());
                startActivity(intent);
            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(roadBookAdapter);

        // A zero change duration stops the crossfade that notifyItemChanged would otherwise play
        // when a collect flag flips.
        if (rvContent.getItemAnimator() != null) {
            rvContent.getItemAnimator().setChangeDuration(0);
        }

        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // Refresh restarts from the first page, so onSuccess replaces the list rather than
                // appending to it.
                pageNum = 1;
                getRouteList();
            }

            @Override
            public void onLoadingMore() {
                // Load-more reuses pageNum, which the previous successful response already
                // advanced.
                getRouteList();
            }
        });
        // Load-more stays off while the list does not fill the screen, so a single short page
        // never triggers an extra request.
        srContent.setDisableLoadMoreWhenContentNotFull(true);

        viewBack.setOnClickListener(this);

        ivClose.setOnClickListener(this);

        ivClose.setVisibility(View.INVISIBLE);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending check and schedules a new one. For example,
                // three characters typed 100 ms apart run the runnable once, 200 ms after the last
                // character.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The watcher reads handler only when the text changes, so this assignment must happen
        // before the first edit reaches it.
        handler = new Handler();

        // Shows the saved searches straight away, because the result list starts out hidden behind
        // them.
        loadSearchRecord();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // EventBus rejects registering the same subscriber twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Rebuilds the history chips from scratch. Clearing first prevents duplicate chips when this
     * runs again after the field is emptied.
     */
    private void loadSearchRecord() {
        flSearch.removeAllViews();

        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each chip gets a 10 dp left margin and a 16 dp top margin inside the flow layout.
        lp.setMargins(dipToPx(10), dipToPx(16), dipToPx(0), 0);

        // Add one TextView per saved search record
        List<SearchRouteRecordEntity> searchRecordEntities = DbUtils.getSearchRouteRecord(routeViewModel.mapType);
        if (searchRecordEntities != null && searchRecordEntities.size() > 0) {
            for (SearchRouteRecordEntity entity : searchRecordEntities) {
                TextView itemView = new TextView(this);
                itemView.setText(entity.getContent());
                itemView.setBackgroundResource(R.drawable.shape_gray_15);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // Chips are limited to 300 dp and one line, and long queries end with an ellipsis.
                itemView.setMaxWidth(dipToPx(300));
                itemView.setEllipsize(TextUtils.TruncateAt.END);
                itemView.setPadding(dipToPx(14), dipToPx(5), dipToPx(14), dipToPx(5));
                itemView.setSingleLine(true);
                itemView.setMaxLines(1);
                // The record id stored here is cast back to long in the click handler to re-read
                // the record.
                itemView.setTag(entity.getId());

                flSearch.addView(itemView, lp);

                // Clicking a record searches it again
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getTag() != null) {
                            // Re-reading by id means a record that has vanished since the chips
                            // were built yields null and the tap is ignored.
                            SearchRouteRecordEntity recordEntity = DbUtils.getSearchRouteRecord((long) view.getTag());
                            if (recordEntity != null) {
                                content = recordEntity.getContent();
                                // Setting the text fires the watcher. Because the text is
                                // non-empty, the runnable only shows the clear icon and leaves the
                                // results visible.
                                etSearch.setText(content);
                                srContent.setVisibility(View.VISIBLE);
                                viewSearchRecord.setVisibility(View.INVISIBLE);
                                pageNum = 1;
                                getRouteList();
                                showLoadingDialog();
                                hideSoftInput();

                                // Refreshing the timestamp marks the record as used again without
                                // creating a duplicate.
                                recordEntity.setDate(System.currentTimeMillis());
                                DbUtils.saveSearchRouteRecord(recordEntity);
                            }
                        }
                    }
                });
            }
        }
    }

    private void initView() {
        etSearch = findViewById(R.id.et_search);
        rvContent = findViewById(R.id.rv_content);
        tvSearch = findViewById(R.id.tv_search);
        viewBack = findViewById(R.id.view_back);
        flSearch = findViewById(R.id.fl_search);
        viewSearchRecord = findViewById(R.id.view_search_record);
        srContent = findViewById(R.id.sr_content);
        ivClose = findViewById(R.id.iv_close);
        ctvTitle = findViewById(R.id.ctv_title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_search) {
            // An empty field is ignored, so no blank search records or requests are produced.
            if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                content = etSearch.getText().toString();

                // Duplicates are checked only among records for the current mapType, using exact,
                // case-sensitive equals. Searching "lake" twice keeps one record with the newer
                // date; "Lake" creates a second record.
                List<SearchRouteRecordEntity> searchRecordEntities = DbUtils.getSearchRouteRecord(routeViewModel.mapType);
                boolean exist = false;
                if (searchRecordEntities != null && searchRecordEntities.size() > 0) {
                    SearchRouteRecordEntity recordEntity = null;
                    for (SearchRouteRecordEntity entity : searchRecordEntities) {
                        if (entity.getContent().equals(content)) {
                            recordEntity = entity;
                            break;
                        }
                    }
                    if (recordEntity != null) {
                        exist = true;
                        recordEntity.setDate(System.currentTimeMillis());
                        DbUtils.saveSearchRouteRecord(recordEntity);
                    }
                }

                // A new record gets its content, mapType and current time, so it will appear in
                // this map type's history.
                if (!exist) {
                    SearchRouteRecordEntity recordEntity = new SearchRouteRecordEntity();
                    recordEntity.setContent(content);
                    recordEntity.setMapType(routeViewModel.mapType);
                    recordEntity.setDate(System.currentTimeMillis());
                    DbUtils.saveSearchRouteRecord(recordEntity);
                }

                srContent.setVisibility(View.VISIBLE);
                viewSearchRecord.setVisibility(View.INVISIBLE);
                pageNum = 1;
                getRouteList();
                showLoadingDialog();
                hideSoftInput();
            }
        } else if (id == R.id.view_back) {
            finish();
        } else if (id == R.id.iv_close) {
            // Clearing the text triggers the watcher, which 200 ms later hides the results and
            // shows the history again.
            etSearch.setText("");
        }
    }

    /**
     * Requests one page of 10 routes, using list type 4, the current location and the submitted
     * query. Page 1 replaces the adapter contents and later pages are appended.
     */
    private void getRouteList() {
        SelectRouteRequest request = new SelectRouteRequest();
        request.setLat(routeViewModel.myLat);
        request.setLon(routeViewModel.myLon);
        request.setRouteListType(4);
        request.setPageNum(pageNum);
        request.setPageSize(10);
        request.setSession(getSession());
        request.setRouteNameID(content);
        RetrofitUtils.getApiUrl().selectRouteList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<SelectRouteResponse>() {
                    @Override
                    public void onSuccess(SelectRouteResponse selectRouteResponse) {
                        hideLoadingDialog();
                        // Ends both the pull-to-refresh and the load-more indicator after a 200 ms
                        // delay.
                        srContent.refreshComplete(200);
                        // With a null response or null rows, the list, pageNum and no-more state
                        // are left unchanged.
                        if (selectRouteResponse != null && selectRouteResponse.getRows() != null) {
                            if (pageNum == 1) {
                                roadBookAdapter.setList(selectRouteResponse.getRows());
                            } else {
                                roadBookAdapter.addData(selectRouteResponse.getRows());
                            }

                            // Paging stops once the returned page reaches the total. For example,
                            // pageNum 2 of pages 5 sets the next request to 3, while pageNum 5 of
                            // 5 turns on the no-more state and leaves pageNum as it is.
                            if (selectRouteResponse.getPageNum() >= selectRouteResponse.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = selectRouteResponse.getPageNum() + 1;
                            }
                        }

                        // The empty layout is set only when nothing is listed, whether the new
                        // search returned no rows or nothing had loaded before.
                        if (roadBookAdapter.getData().size() == 0) {
                            roadBookAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }

                    @Override
                    public void onFailure(int errorcode, int msgRes) {
                        hideLoadingDialog();
                        srContent.refreshComplete(200);
                        showToast(getResString(msgRes));

                        // A failed first page clears any earlier query's results, so they are not
                        // shown under the new query. A failed later page keeps the rows already
                        // loaded.
                        if (pageNum == 1) {
                            roadBookAdapter.setList(null);
                        }

                        if (roadBookAdapter.getData().size() == 0) {
                            roadBookAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }
                });
    }

    /**
     * Marks a route as collected on the server. The list changes only through the event posted on
     * success; a failure just closes the dialog and leaves the row as it was.
     */
    private void collect(int routeId) {
        showLoadingDialog();

        RouteCollectRequest request = new RouteCollectRequest();
        request.setSession(getSession());
        request.setRouteId(routeId);
        RetrofitUtils.getApiUrl().addRouteCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object obj) {
                        hideLoadingDialog();

                        CollectRouteEvent cEvent = new CollectRouteEvent();
                        // The route id travels in the event so that every registered screen can
                        // update its own copy of the row.
                        cEvent.setId(routeId);
                        EventBus.getDefault().post(cEvent);
                    }

                    @Override
                    public void onFailure(int errorcode, int msgRes) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Mirrors collect using the delete endpoint, and posts CancelCollectRouteEvent on success.
     */
    private void cancelCollect(int routeId) {
        showLoadingDialog();

        RouteCollectRequest request = new RouteCollectRequest();
        request.setSession(getSession());
        request.setRouteId(routeId);
        RetrofitUtils.getApiUrl().deleteRouteCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object obj) {
                        hideLoadingDialog();

                        CancelCollectRouteEvent cEvent = new CancelCollectRouteEvent();
                        cEvent.setId(routeId);
                        EventBus.getDefault().post(cEvent);
                    }

                    @Override
                    public void onFailure(int errorcode, int msgRes) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Runs on the main thread because it touches the adapter. Only the first row with a matching
     * id is set to 1 and redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void collectRouteEvent(CollectRouteEvent event) {
        if (event != null) {
            for (int i = 0; i < roadBookAdapter.getData().size(); i++) {
                if (roadBookAdapter.getData().get(i).getId() == event.getId()) {
                    roadBookAdapter.getData().get(i).setCollection(1);
                    roadBookAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Same lookup as collectRouteEvent, but sets the collection flag back to 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelCollectRouteEvent(CancelCollectRouteEvent event) {
        if (event != null) {
            for (int i = 0; i < roadBookAdapter.getData().size(); i++) {
                if (roadBookAdapter.getData().get(i).getId() == event.getId()) {
                    roadBookAdapter.getData().get(i).setCollection(0);
                    roadBookAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Finishes on any SelectLinkRoteEvent, including the one this screen posts itself in selection
     * mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectLinkRoteEvent(SelectLinkRoteEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a pending debounce runnable so that it cannot touch views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);

        // Unregistering stops events from reaching this destroyed activity and lets it be
        // released.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
