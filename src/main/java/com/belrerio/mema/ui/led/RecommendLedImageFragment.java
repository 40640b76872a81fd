/*
 * Shows a paged two-column grid of LED images loaded from the server and lets the user open an
 * image's detail screen or add or remove it from their collection. onFragmentFirstVisible builds
 * the adapter, grid and pull-to-refresh, starts the first load through autoRefresh and registers
 * on EventBus. getData requests page pageNum, replaces the list for page 1 and appends for later
 * pages. collect and cancelCollect change nothing locally: on success they post an
 * UpdateLedImageEvent, and updateLedImageEvent applies it to the loaded items. productNo should be
 * set before the fragment is first visible, because it picks the item layout and is sent as the
 * device type.
 */
package com.belrerio.mema.ui.led;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.LedImageDetailActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.LedImageAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.bean.LedImageInfo;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.eventbus.UpdateLedImageEvent;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.OpLedImageRequest;
import com.belrerio.mema.network.bean.request.QueryLedImageRequest;
import com.belrerio.mema.network.bean.response.LedImageResponse;
import com.belrerio.mema.utils.GridSpaceItemDecoration;

import java.util.ArrayList;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendLedImageFragment extends BaseFragment {

    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    private LedImageAdapter ledImageAdapter;

    /**
     * Product number of the current device; it chooses the item layout, is sent as the query's
     * device type and is forwarded to the detail screen.
     */
    private String productNo;
    /**
     * Only forwarded to the detail screen as the "mac" extra; nothing else here reads it.
     */
    private String mac;
    /**
     * Next page to request, counted from 1. Refresh and unhandled event types reset it to 1. It
     * only moves forward after a successful response that reports more pages.
     */
    private int pageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_recommend_led_image, container, false);
        initView(v);
        return v;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }


    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        ArrayList<LedImageInfo> data = new ArrayList<>();
        // The adapter is created once, on first visibility, with a layout chosen by device type;
        // the item view must contain view_collect for the child click below.
        if (DeviceHelper.isB2Device(productNo)) {
            ledImageAdapter = new LedImageAdapter(R.layout.item_led_image_b2, data);
        } else {
            ledImageAdapter = new LedImageAdapter(R.layout.item_led_image, data);
        }
        // The adapter only reports child clicks for ids registered here, so without this line
        // onItemChildClick would never fire for view_collect.
        ledImageAdapter.addChildClickViewIds(R.id.view_collect);
        ledImageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.view_collect) {
                    LedImageInfo item = ledImageAdapter.getItem(position);
                    // A collection status above zero means the item is already collected, so the
                    // tap removes it; zero or below adds it.
                    if (item.getCollectionStatus() > 0) {
                        cancelCollect(item.getId());
                    } else {
                        collect(item.getId());
                    }
                }
            }
        });
        ledImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                LedImageInfo item = ledImageAdapter.getItem(position);
                Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                // Intent.putExtra accepts an object only as Serializable or Parcelable, so
                // LedImageInfo must stay one of those for this extra.
                intent.putExtra("led", item);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            }
        });
        rvContent.setLayoutManager(new GridLayoutManager(context, 2));
        GridSpaceItemDecoration spaceItemDecoration = new GridSpaceItemDecoration(2, dipToPx(10), dipToPx(10));
        rvContent.addItemDecoration(spaceItemDecoration);
        rvContent.setAdapter(ledImageAdapter);

        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                // Resetting to page 1 makes onSuccess replace the list instead of appending to it.
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                // Load-more reuses pageNum, which the previous successful response already
                // advanced to the next page.
                getData();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // autoRefresh triggers onRefreshing, which performs the first getData call.
        srContent.autoRefresh();
        // EventBus throws if the same subscriber registers twice, so registration is guarded. It
        // is undone in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void getData() {
        QueryLedImageRequest request = new QueryLedImageRequest();
        request.setDeviceType(productNo);
        request.setSession(getSession());
        request.setPageNum(pageNum);
        // Each request asks for 20 rows of list type 3 for this device type and session.
        request.setPageSize(20);
        request.setImgListType(3);
        RetrofitUtils.getApiUrl().selectTailLightImgList(request)

                .compose(observableToMain())
                .subscribe(new MyObserver<LedImageResponse>() {
                    @Override
                    public void onSuccess(LedImageResponse result) {
                        // The indicator is ended on both success and failure, so a failed request
                        // does not leave the spinner running.
                        srContent.refreshComplete(200);
                        if (result != null) {
                            // Page 1 replaces the adapter's data, which drops stale rows after a
                            // refresh; later pages append.
                            if (pageNum == 1) {
                                ledImageAdapter.setList(result.getRows());
                            } else {
                                ledImageAdapter.addData(result.getRows());
                            }
                            // For example, a response for page 2 of 3 enables more data and sets
                            // pageNum to 3. A response for page 3 of 3 marks no more data and
                            // leaves pageNum at 3.
                            if (result.getPageNum() >= result.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = result.getPageNum() + 1;
                            }
                            // The empty view is set only after a response arrives, so the empty
                            // layout is not shown during the first load.
                            ledImageAdapter.setEmptyView(R.layout.empty_led_image);
                        }
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the list. A failed later page keeps the
                        // loaded rows, and pageNum is left unchanged, so the next load-more
                        // retries the same page.
                        if (pageNum == 1) {
                            ledImageAdapter.setList(null);
                        }
                        ledImageAdapter.setEmptyView(R.layout.empty_led_image);
                    }
                });
    }

    /**
     * Runs on the main thread because it touches the adapter. Type 1 marks the item collected and
     * raises its count by one, type 2 does the reverse, and type 3 removes the item. Any other
     * type reloads from page 1. Only the first item with a matching id is changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedImageEvent(UpdateLedImageEvent event) {
        if (event != null) {
            if (event.getType() == 1) {
                for (LedImageInfo info : ledImageAdapter.getData()) {
                    if (info.getId() == event.getId()) {
                        info.setCollectionStatus(1);
                        info.setCollection(info.getCollection() + 1);
                        break;
                    }
                }
                // The adapter is refreshed even when no loaded item matched the id.
                ledImageAdapter.notifyDataSetChanged();
            } else if (event.getType() == 2) {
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
                        // Returning right after removal stops the for-each from taking its next
                        // step over a modified list, which would throw
                        // ConcurrentModificationException.
                        ledImageAdapter.remove(info);
                        return;
                    }
                }
            } else {
                pageNum = 1;
                getData();
            }
        }
    }

    /**
     * On success, posts a type 1 event that this fragment's own subscriber receives to update the
     * item's status and count. On failure the list stays as it was.
     */
    private void collect(long id) {
        OpLedImageRequest request = new OpLedImageRequest();
        request.setSession(getSession());
        request.setId(id);
        RetrofitUtils.getApiUrl().addTailLightCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        hideLoadingDialog();
                        EventBus.getDefault().post(new UpdateLedImageEvent(id, 1));
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Mirrors collect but posts type 2, which sets the item's status to 0 and lowers its count by
     * one.
     */
    private void cancelCollect(long id) {
        OpLedImageRequest request = new OpLedImageRequest();
        request.setSession(getSession());
        request.setId(id);
        RetrofitUtils.getApiUrl().deleteTailLightCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        hideLoadingDialog();
                        EventBus.getDefault().post(new UpdateLedImageEvent(id, 2));
                    }

                    @Override
                    public void onFailure(int code, int msgId) {
                        hideLoadingDialog();
                    }
                });
    }


    /**
     * Runs from onCreateView, so rvContent and srContent are set before onFragmentFirstVisible
     * uses them.
     */
    private void initView(View v) {
        rvContent = v.findViewById(R.id.rv_content);
        srContent = v.findViewById(R.id.sr_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onFragmentFirstVisible, so a destroyed view's fragment
        // stops receiving events that would touch its adapter.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
