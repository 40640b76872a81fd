/*
 * Searches LED images for one device by typed text and shows the pages of results in a two-column
 * grid with pull-to-refresh and load-more, plus a per-user search history that appears whenever
 * the field is empty. Pressing search stores the query in the local history, hides the history
 * panel and fetches page 1; getData reads pageNum, and each successful page moves pageNum to the
 * server's page plus one while more pages remain. Collect and uncollect requests do not touch the
 * list themselves: on success they post an UpdateLedImageEvent on the default EventBus, and this
 * activity, registered from onCreate to onDestroy, applies it to the matching row on the main
 * thread. A DelLastLedImageEvent closes the screen.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.belrerio.mema.adapter.LedImageAdapter;
import com.belrerio.mema.adapter.SearchHistoryAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.LedImageInfo;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.SearchHistoryEntity;
import com.belrerio.mema.eventbus.DelLastLedImageEvent;
import com.belrerio.mema.eventbus.UpdateLedImageEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.OpLedImageRequest;
import com.belrerio.mema.network.bean.request.QueryLedImageRequest;
import com.belrerio.mema.network.bean.response.LedImageResponse;
import com.belrerio.mema.utils.GridSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LedImageSearchActivity extends BaseActivity {

    private LinearLayout ctvTitle;
    private RelativeLayout viewBack, viewSearch;
    private EditText etSearch;
    private ImageView ivSearch;
    private MediumBoldTextView tvSearch;
    private RecyclerView rvContent, rvSearch;
    private ClassicSmoothRefreshLayout srContent;

    private LedImageAdapter ledImageAdapter;
    /**
     * Both come from the launching intent and are passed on to the detail screen; productNo also
     * picks the item layout and is sent as the device type of every query.
     */
    private String mac, productNo;
    /**
     * Next page to request; the value 1 means the response replaces the list instead of being
     * appended to it.
     */
    private int pageNum = 1;

    private SearchHistoryAdapter searchHistoryAdapter;
    private LinearLayout viewSearchRecord;
    /**
     * The query as it was when search was last pressed, not the live field text, so refresh and
     * load-more keep using it even after the user edits the field.
     */
    private String searchContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_image_search);

        initView();

        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");

        List<LedImageInfo> ledImageInfoList = new ArrayList<>();
        // B2 devices get their own item layout; the adapter class and data list are the same in
        // both branches.
        if (DeviceHelper.isB2Device(productNo)) {
            ledImageAdapter = new LedImageAdapter(R.layout.item_led_image_b2, ledImageInfoList);
        } else {
            ledImageAdapter = new LedImageAdapter(R.layout.item_led_image, ledImageInfoList);
        }
        // The collect view must be registered as a child click id, or onItemChildClick is never
        // called for it.
        ledImageAdapter.addChildClickViewIds(R.id.view_collect);
        ledImageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.view_collect) {
                    LedImageInfo item = ledImageAdapter.getItem(position);
                    // A positive collection status is treated as already collected, so the tap
                    // cancels; zero or less adds. The row is not changed here but only when the
                    // matching event arrives after the server call succeeds.
                    if (item.getCollectionStatus() > 0) {
                        //取消收藏
                        cancelCollect(item.getId());
                    } else {
                        //添加收藏
                        collect(item.getId());
                    }
                }
            }
        });
        ledImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                LedImageInfo item = ledImageAdapter.getItem(position);
                Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                intent.putExtra("led", item);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            }
        });
        rvContent.setLayoutManager(new GridLayoutManager(this, 2));
        GridSpaceItemDecoration itemDecoration = new GridSpaceItemDecoration(2, dipToPx(10), dipToPx(10));
        rvContent.addItemDecoration(itemDecoration);
        rvContent.setAdapter(ledImageAdapter);

        // Load-more is enabled, but the call below turns it off while the results do not fill the
        // screen.
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // With no submitted query there is nothing to reload, so the refresh indicator is
                // simply ended.
                if (TextUtils.isEmpty(searchContent)) {
                    srContent.refreshComplete(200);
                    return;
                }
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                // Uses pageNum as the last successful response left it, so the next page is
                // fetched and appended.
                getData();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read only after the keyboard is hidden; an empty query returns
                // before anything is saved or requested.
                hideSoftInput();
                searchContent = etSearch.getText().toString();
                if (TextUtils.isEmpty(searchContent)) {
                    return;
                }
                SearchHistoryEntity entity = new SearchHistoryEntity();
                entity.setContent(searchContent);
                entity.setUserId(getUserId_2());
                // Type 0 must match the type that updateSearch queries, or saved queries would not
                // show up in this history.
                entity.setType(0);
                DbUtils.saveSearchHistory(entity);
                // The history panel is hidden as soon as a search starts and shown again only when
                // the field becomes empty.
                viewSearchRecord.setVisibility(View.GONE);
                pageNum = 1;
                getData();
            }
        });
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field brings the history back and reloads it from the database; the
                // current results stay in the grid.
                if (TextUtils.isEmpty(etSearch.getText().toString())) {
                    updateSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        searchHistoryAdapter = new SearchHistoryAdapter(R.layout.item_search_history);
        searchHistoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                SearchHistoryEntity entity = searchHistoryAdapter.getItem(position);
                // A history tap only fills the field and puts the cursor at the end; the user
                // still has to press search to run it.
                etSearch.setText(entity.getContent());
                etSearch.setSelection(etSearch.getText().toString().length());
            }
        });
        rvSearch.setLayoutManager(new FlexboxLayoutManager(this));
        rvSearch.setAdapter(searchHistoryAdapter);

        // Shows the stored history at start, since the field is empty when the screen opens.
        updateSearch();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void getData() {
        QueryLedImageRequest request = new QueryLedImageRequest();
        request.setDeviceType(productNo);
        request.setSession(getSession());
        request.setPageNum(pageNum);
        // Fixed page size of 20; the search text goes in the image-name field of the request.
        request.setPageSize(20);
        request.setImgListType(5);
        request.setImgNameId(searchContent);
        RetrofitUtils.getApiUrl().selectTailLightImgList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<LedImageResponse>() {
                    @Override
                    public void onSuccess(LedImageResponse ledImageResponse) {
                        srContent.refreshComplete(200);
                        if (ledImageResponse != null) {
                            // Page 1 replaces the list and later pages append. Example: a first
                            // search gets page 1 of 3, so pageNum becomes 2; load-more appends
                            // page 2 and pageNum becomes 3; page 3 gives 3 >= 3, which turns on
                            // no-more-data and leaves pageNum at 3.
                            if (pageNum == 1) {
                                ledImageAdapter.setList(ledImageResponse.getRows());
                            } else {
                                ledImageAdapter.addData(ledImageResponse.getRows());
                            }

                            // The next page is taken from the response's own page number, not from
                            // a local counter.
                            if (ledImageResponse.getPageNum() >= ledImageResponse.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = ledImageResponse.getPageNum() + 1;
                            }
                            // The empty placeholder is set only once a response has arrived, so a
                            // blank grid before any search shows no empty message.
                            ledImageAdapter.setEmptyView(R.layout.empty_led_image);
                        }
                    }

                    @Override
                    public void onFailure(int code, int threeCode) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the grid; a failed later page keeps the
                        // loaded rows and leaves pageNum unchanged, so the next load-more asks for
                        // the same page again.
                        if (pageNum == 1) {
                            ledImageAdapter.setList(null);
                        }
                        ledImageAdapter.setEmptyView(R.layout.empty_led_image);
                    }
                });
    }

    private void collect(long id) {
        OpLedImageRequest request = new OpLedImageRequest();
        request.setSession(getSession());
        request.setId(id);
        RetrofitUtils.getApiUrl().addTailLightCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {

                        // The grid is not updated here; posting type 1 with the image id lets the
                        // event handler below update the row.
                        hideLoadingDialog();

                        //收藏
                        EventBus.getDefault().post(new UpdateLedImageEvent(id, 1));
                    }

                    @Override
                    public void onFailure(int code, int threeCode) {
                        hideLoadingDialog();
                    }
                });
    }

    private void cancelCollect(long id) {
        OpLedImageRequest request = new OpLedImageRequest();
        request.setSession(getSession());
        request.setId(id);
        RetrofitUtils.getApiUrl().deleteTailLightCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // Type 2 tells the event handler to clear the collected state of the row
                        // with this id.
                        hideLoadingDialog();

                        //取消收藏
                        EventBus.getDefault().post(new UpdateLedImageEvent(id, 2));
                    }

                    @Override
                    public void onFailure(int code, int threeCode) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Handles four cases: type 1 marks the row collected and adds one to its count, type 2 clears
     * it and subtracts one, type 3 removes the row, and any other type reloads page 1 of the
     * current query. Only the first row with a matching id is changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedImageEvent(UpdateLedImageEvent event) {
        if (event == null) {
            return;
        }
        if (event.getType() == 1) {
            //收藏
            for (LedImageInfo info : ledImageAdapter.getData()) {
                if (info.getId() == event.getId()) {
                    info.setCollectionStatus(1);
                    info.setCollection(info.getCollection() + 1);
                    break;
                }
            }
            ledImageAdapter.notifyDataSetChanged();
        } else if (event.getType() == 2) {
            //取消收藏
            for (LedImageInfo info : ledImageAdapter.getData()) {
                if (info.getId() == event.getId()) {
                    info.setCollectionStatus(0);
                    info.setCollection(info.getCollection() - 1);
                    break;
                }
            }
            ledImageAdapter.notifyDataSetChanged();
        } else if (event.getType() == 3) {
            for (LedImageInfo info : ledImageAdapter.getData()) {
                if (info.getId() == event.getId()) {
                    // The break right after remove ends the for-each loop before the iterator
                    // advances over the changed list, which would otherwise throw a
                    // ConcurrentModificationException.
                    ledImageAdapter.remove(info);
                    break;
                }
            }
        } else {
            // Resetting pageNum makes the reload replace the list instead of appending to it.
            pageNum = 1;
            getData();
        }
    }

    /**
     * Shows the history panel and reloads the current user's type-0 records; it is called at start
     * and each time the field is cleared.
     */
    private void updateSearch() {
        viewSearchRecord.setVisibility(View.VISIBLE);
        List<SearchHistoryEntity> searchHistoryEntityList = DbUtils.querySearchHistory(getUserId_2(), 0);
        searchHistoryAdapter.setList(searchHistoryEntityList);
    }

    private void initView() {
        viewSearch = findViewById(R.id.view_search);
        etSearch = findViewById(R.id.et_search);
        ivSearch = findViewById(R.id.iv_search);
        tvSearch = findViewById(R.id.tv_search);
        rvContent = findViewById(R.id.rv_content);
        srContent = findViewById(R.id.sr_content);
        viewBack = findViewById(R.id.view_back);
        rvSearch = findViewById(R.id.rv_search);
        viewSearchRecord = findViewById(R.id.view_search_record);
        ctvTitle = findViewById(R.id.ctv_title);
    }

    /**
     * Closes this screen whenever a DelLastLedImageEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delLastLedImageEvent(DelLastLedImageEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops the bus from keeping a reference to the destroyed activity and
        // delivering events to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
