/*
 * Lets the user search routes by name, pick one from a paged list and return its details to the
 * calling screen as an activity result. Typing is debounced through a Handler, so the clear icon
 * and the saved-search chips update 200 ms after the last keystroke. Pressing search or tapping a
 * chip stores the query, resets to page 1 and calls getRouteList, which pull-to-refresh and
 * load-more also call, sharing pageNum and content as state. Tapping a row's collect view records
 * that route's fields and reveals the confirm button, whose click packs those fields into the
 * result intent and finishes.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.belrerio.mema.adapter.LinkRoadBookAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.FlowLayout;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SearchRouteRecordEntity;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.RouteListInfo;
import com.belrerio.mema.network.bean.request.SelectRouteRequest;
import com.belrerio.mema.network.bean.response.SelectRouteResponse;

import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

public class SelectLinkRouteActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private RelativeLayout viewBack;
    private EditText etSearch;
    private ImageView ivClose;
    private MediumBoldTextView tvSearch;
    private LinearLayout viewSearchRecord;
    private FlowLayout flSearch;
    private ClassicSmoothRefreshLayout srContent;
    private RecyclerView rvContent;

    private LinkRoadBookAdapter roadBookAdapter;

    /**
     * Next page to request; set back to 1 for a new query or a refresh, and advanced by
     * getRouteList from the page number the server reports.
     */
    private int pageNum = 1;
    /**
     * Fields of the route last chosen through a row's collect view; they keep their defaults until
     * a choice is made and are read only by the confirm button.
     */
    private int routeId;
    private String routeNo, routePic,routeName;
    private int ascent;
    private double avgUpSlope;
    private double distance;

    /**
     * Query last submitted, sent as the route name/ID filter; refresh and load-more reuse it
     * rather than the live text of etSearch.
     */
    private String content;

    /**
     * Runs the debounced runnable; onDestroy removes whatever is still pending so no callback
     * touches views after the activity is gone.
     */
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_link_route);

        initView();
        ctvTitle.setBackClick(this);
        // The confirm button stays hidden until a route is selected, so this result can only be
        // sent after a selection.
        ctvTitle.setRightGone();
        ctvTitle.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("routeId", routeId);
                intent.putExtra("routeNo", routeNo);
                intent.putExtra("routePic", routePic);
                intent.putExtra("ascent", ascent);
                intent.putExtra("avgUpSlope", avgUpSlope);
                intent.putExtra("distance", distance);
                intent.putExtra("routeName", routeName);
                // RESULT_OK carries the selected route fields, with routeNo already holding its
                // "#" prefix.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        tvSearch.setOnClickListener(this);


        roadBookAdapter = new LinkRoadBookAdapter();
        // Only taps on view_collect inside a row reach the child-click listener below; plain row
        // taps go to the empty item listener.
        roadBookAdapter.addChildClickViewIds(R.id.view_collect);
        roadBookAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.view_collect) {
                    RouteListInfo routeListInfo = roadBookAdapter.getItem(position);
                    routeId = routeListInfo.getId();
                    // The returned number gets a "#" prefix, while the adapter below receives the
                    // raw number to mark the highlighted row.
                    routeNo = "#"+routeListInfo.getRouteNo();
                    routePic = routeListInfo.getCover();
                    ascent = routeListInfo.getAscent();
                    avgUpSlope = routeListInfo.getAvgUpSlope();
                    distance = routeListInfo.getDistance();
                    routeName = routeListInfo.getName();

                    roadBookAdapter.setSelectRouteNo(routeListInfo.getRouteNo());
                    // Redraws every row so the previous selection loses its mark and the new one
                    // gains it.
                    roadBookAdapter.notifyDataSetChanged();

                    // 显示标题栏右侧确认按钮
                    ctvTitle.setRightVisible();
                    ctvTitle.setRightText(getResString(R.string.confirm));
                }
            }
        });
        roadBookAdapter.setOnItemClickListener((adapter, view, position) -> {

        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(roadBookAdapter);
        if (rvContent.getItemAnimator() != null) {
            // With a zero change duration, the notifyDataSetChanged on selection redraws rows
            // without a cross-fade.
            rvContent.getItemAnimator().setChangeDuration(0); // 闪动效果改为0
        }
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // A refresh restarts from page 1, so onSuccess replaces the list instead of
                // appending to it.
                pageNum = 1;
                getRouteList();
            }

            @Override
            public void onLoadingMore() {
                // Load-more uses pageNum as already advanced by the previous successful response.
                getRouteList();
            }
        });
        // Load-more stays off while the loaded rows do not fill the screen.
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
                // Each keystroke cancels the pending check and reschedules it, so the runnable
                // runs once, 200 ms after typing stops.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        handler = new Handler();

        loadSearchRecord();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * Rebuilds the saved-search chips for the current map type from the database. Each chip is a
     * single-line TextView, ellipsized at 300 dp and tagged with its record id. Tapping a chip
     * reloads the record by that id, fills the search box and runs a page-1 search, then saves the
     * record again with the current time.
     */
    private void loadSearchRecord() {
        flSearch.removeAllViews();
        // One params instance is shared by every chip, giving each a 10 dp left margin and a 16 dp
        // top margin.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dipToPx(10), dipToPx(16), dipToPx(0), 0);
        List<SearchRouteRecordEntity> searchRouteRecords = DbUtils.getSearchRouteRecord(routeViewModel.mapType);
        if (searchRouteRecords != null && searchRouteRecords.size() > 0) {
            for (SearchRouteRecordEntity e : searchRouteRecords) {
                TextView textView = new TextView(this);
                textView.setText(e.getContent());
                textView.setBackgroundResource(R.drawable.shape_gray_15);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setMaxWidth(dipToPx(300));
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setPadding(dipToPx(14), dipToPx(5), dipToPx(14), dipToPx(5));
                textView.setSingleLine(true);
                textView.setMaxLines(1);
                // The click handler casts this tag to long, so it must hold the record id as a
                // Long.
                textView.setTag(e.getId());
                flSearch.addView(textView, layoutParams);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null) {
                            SearchRouteRecordEntity searchRouteRecord = DbUtils.getSearchRouteRecord((long) v.getTag());
                            if (searchRouteRecord != null) {
                                content = searchRouteRecord.getContent();
                                // Setting the text also fires the text watcher; because the text
                                // is non-empty, the runnable then only shows the clear icon.
                                etSearch.setText(content);

                                // 标记搜索、加载
                                srContent.setVisibility(View.VISIBLE);
                                viewSearchRecord.setVisibility(View.INVISIBLE);
                                pageNum = 1;
                                getRouteList();
                                showLoadingDialog();
                                hideSoftInput();
                                // Saving the record again with the current time updates its date,
                                // just as the search button does for a repeated query.
                                searchRouteRecord.setDate(System.currentTimeMillis());
                                DbUtils.saveSearchRouteRecord(searchRouteRecord);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 输入框为空时显示搜索记录，否则显示清除按钮
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // An empty box hides the results, shows the chips rebuilt from the database and hides
            // the clear icon. Any text only shows the clear icon and does not start a search.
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

    /**
     * Requests one page of 10 routes for pageNum, filtered by content, using the position held in
     * routeViewModel and list type 4. On success, page 1 replaces the adapter data and later pages
     * append. When the response's page number reaches its page count, no-more-data is flagged;
     * otherwise pageNum becomes that page plus one, so page 2 of 5 sets it to 3 and page 5 of 5
     * leaves it. Success and failure both hide the loading dialog, end the refresh after 200 ms
     * and show the empty layout when no rows remain.
     */
    private void getRouteList() {
        SelectRouteRequest selectRouteRequest = new SelectRouteRequest();
        // 经纬度
        selectRouteRequest.setLat(routeViewModel.myLat);
        selectRouteRequest.setLon(routeViewModel.myLon);
        // 查询的路线类型
        selectRouteRequest.setRouteListType(4);
        // 页码和页面大小
        selectRouteRequest.setPageNum(pageNum);
        selectRouteRequest.setPageSize(10);
        // 用户的session
        selectRouteRequest.setSession(getSession());
        selectRouteRequest.setRouteNameID(content);

        RetrofitUtils.getApiUrl()
                .selectRouteList(selectRouteRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<SelectRouteResponse>() {
                    @Override
                    public void onSuccess(SelectRouteResponse selectRouteResponse) {
                        hideLoadingDialog();
                        srContent.refreshComplete(200);
                        if (selectRouteResponse != null) {
                            if (selectRouteResponse.getRows() != null) {
                                if(pageNum == 1) {
                                    roadBookAdapter.setList(selectRouteResponse.getRows());
                                }else {
                                    roadBookAdapter.addData(selectRouteResponse.getRows());
                                }
                                if (selectRouteResponse.getPageNum() >= selectRouteResponse.getPages()) {
                                    srContent.setEnableNoMoreData(true);
                                } else {
                                    srContent.setEnableNoMoreData(false);
                                    pageNum = selectRouteResponse.getPageNum() + 1;
                                }
                            }
                        }

                        if (roadBookAdapter.getData().size() == 0) {
                            roadBookAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }

                    @Override
                    public void onFailure(int code, int stringId) {
                        hideLoadingDialog();
                        srContent.refreshComplete(200);
                        showToast(getResString(stringId));
                        if (pageNum == 1) {
                            // A failed first page clears rows left from an earlier query; a failed
                            // later page keeps what is already shown.
                            roadBookAdapter.setList(null);
                        }
                        if (roadBookAdapter.getData().size() == 0) {
                            roadBookAdapter.setEmptyView(R.layout.empty_route);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.view_back) {
            finish();
        } else if (viewId == R.id.iv_close) {
            // Clearing the text fires the watcher, which brings the saved-search chips back after
            // 200 ms.
            etSearch.setText("");
        } else if (viewId == R.id.tv_search) {
            // Only a non-empty query is saved and searched; with an empty box the search button
            // does nothing.
            content = etSearch.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                boolean haveSame = false;
                // 存储搜索记录
                List<SearchRouteRecordEntity> searchRouteRecords = DbUtils.getSearchRouteRecord(routeViewModel.mapType);
                if (searchRouteRecords != null && searchRouteRecords.size() > 0) {
                    for (SearchRouteRecordEntity e : searchRouteRecords) {
                        // A query already saved for this map type only has its date updated, so
                        // the same text is not stored twice for it.
                        if (e.getContent().equals(content)) {
                            // 内容相同更新下时间
                            e.setDate(System.currentTimeMillis());
                            DbUtils.saveSearchRouteRecord(e);
                            haveSame = true;
                            break;
                        }
                    }
                }

                if (!haveSame) {
                    SearchRouteRecordEntity searchRouteRecord = new SearchRouteRecordEntity();
                    searchRouteRecord.setContent(content);
                    searchRouteRecord.setMapType(routeViewModel.mapType);
                    searchRouteRecord.setDate(System.currentTimeMillis());
                    DbUtils.saveSearchRouteRecord(searchRouteRecord);
                }

                // 标记搜索、加载
                srContent.setVisibility(View.VISIBLE);
                viewSearchRecord.setVisibility(View.INVISIBLE);
                pageNum = 1;
                getRouteList();
                showLoadingDialog();
                hideSoftInput();
            }
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        viewBack = findViewById(R.id.view_back);
        etSearch = findViewById(R.id.et_search);
        ivClose = findViewById(R.id.iv_close);
        tvSearch = findViewById(R.id.tv_search);
        viewSearchRecord = findViewById(R.id.view_search_record);
        flSearch = findViewById(R.id.fl_search);
        srContent = findViewById(R.id.sr_content);
        rvContent = findViewById(R.id.rv_content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
