/*
 * Shows a paged two-column grid of LED images, fetched from selectTailLightImgList with
 * imgListType 2 and 20 items per page. Pull-to-refresh resets pageNum to 1 and replaces the list;
 * load-more requests pageNum, which the success callback advances from the server's reply. Tapping
 * an item's collect button adds or removes it from the collection on the server, and the result is
 * posted as an UpdateLedImageEvent. This fragment also listens for that event. Tapping an item
 * opens LedImageDetailActivity. All setup happens on first visibility, not in onCreateView, so
 * setMac and setProductNo must be called before the fragment is first shown.
 */
package com.belrerio.mema.ui.led;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.List;

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCollectLedImageFragment extends BaseFragment {

    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    /**
     * The next page to request; 1 means the next response replaces the whole list.
     */
    private int pageNum = 1;
    private LedImageAdapter ledImageAdapter;
    private String mac;
    private String productNo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_my_collect_led_image, container, false);
        initView(view);
        return view;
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
        List<LedImageInfo> ledImageInfos = new ArrayList<>();
        // Picks the item layout by product, the same way LedUpgradeFragment picks its screen
        // layout.
        if (DeviceHelper.isB2Device(productNo)) {
            ledImageAdapter = new LedImageAdapter(R.layout.item_led_image_b2, ledImageInfos);
        } else {
            ledImageAdapter = new LedImageAdapter(R.layout.item_led_image, ledImageInfos);
        }
        // Without registering view_collect here, taps on it would not reach onItemChildClick.
        ledImageAdapter.addChildClickViewIds(R.id.view_collect);
        ledImageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.view_collect) {
                    LedImageInfo item = ledImageAdapter.getItem(position);
                    // A collectionStatus above zero is treated as already collected, so the tap
                    // removes it; zero or less adds it.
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
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                LedImageInfo item = ledImageAdapter.getItem(position);
                Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                // Passing the item as an extra requires LedImageInfo to be Parcelable or
                // Serializable.
                intent.putExtra("led", item);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);

            }
        });
        // The grid has two columns, and the decoration uses the same span count with 10 dp spacing
        // in both directions.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
        rvContent.setLayoutManager(layoutManager);
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(2, dipToPx(10), dipToPx(10));
        rvContent.addItemDecoration(gridSpaceItemDecoration);
        rvContent.setAdapter(ledImageAdapter);
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                getData();
            }
        });
        // Load-more stays off while the items do not fill the screen, so a short first page does
        // not trigger an extra request.
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Triggers onRefreshing, which makes the first getData call with pageNum 1.
        srContent.autoRefresh();
        // Registration comes after the adapter is built, because the event handler reads
        // ledImageAdapter.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void getData() {
        QueryLedImageRequest queryLedImageRequest = new QueryLedImageRequest();
        queryLedImageRequest.setDeviceType(productNo);
        queryLedImageRequest.setSession(getSession());
        queryLedImageRequest.setPageNum(pageNum);
        queryLedImageRequest.setPageSize(20);
        queryLedImageRequest.setImgListType(2);
        RetrofitUtils.getApiUrl().selectTailLightImgList(queryLedImageRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<LedImageResponse>() {
                    @Override
                    public void onSuccess(LedImageResponse ledImageResponse) {
                        // Ends the refresh or load-more spinner on every response, including a
                        // null body.
                        srContent.refreshComplete(200);
                        if (ledImageResponse != null) {
                            // Page 1 replaces the list and later pages append, so a refresh never
                            // duplicates items.
                            if (pageNum == 1) {
                                ledImageAdapter.setList(ledImageResponse.getRows());
                            } else {
                                ledImageAdapter.addData(ledImageResponse.getRows());
                            }
                            // For example, pageNum 1 of 3 pages sets pageNum to 2 and keeps
                            // load-more on. Page 3 of 3 turns on no-more-data and leaves pageNum
                            // unchanged. An empty result reporting 0 pages also counts as no more
                            // data.
                            if (ledImageResponse.getPageNum() >= ledImageResponse.getPages()) {
                                srContent.setEnableNoMoreData(true);
                            } else {
                                srContent.setEnableNoMoreData(false);
                                pageNum = ledImageResponse.getPageNum() + 1;
                            }
                            // The empty view is set only after a response, so it does not show
                            // while the first request is still loading.
                            ledImageAdapter.setEmptyView(R.layout.empty_led_image_collect);
                        }
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the grid. A failed later page keeps the
                        // loaded items and leaves pageNum as it is, so the next load-more retries
                        // the same page.
                        if (pageNum == 1) {
                            ledImageAdapter.setList(null);
                        }
                        ledImageAdapter.setEmptyView(R.layout.empty_led_image_collect);
                    }
                });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedImageEvent(UpdateLedImageEvent updateLedImageEvent) {
        if (updateLedImageEvent != null) {
            // Types 2 and 3 drop the image from the collection list, others reload it
            if (updateLedImageEvent.getType() == 2 || updateLedImageEvent.getType() == 3) {
                List<LedImageInfo> data = ledImageAdapter.getData();
                for (LedImageInfo datum : data) {
                    if (datum.getId() == updateLedImageEvent.getId()) {
                        ledImageAdapter.remove(datum);
                        // The break is required: continuing a for-each loop after removing from
                        // the same list would throw ConcurrentModificationException.
                        break;
                    }
                }
            } else {
                // Any other type, including the type 1 posted by collect, reloads the grid from
                // the first page.
                pageNum = 1;
                getData();
            }
        }
    }

    private void collect(long id) {
        OpLedImageRequest opLedImageRequest = new OpLedImageRequest();
        opLedImageRequest.setSession(getSession());
        opLedImageRequest.setId(id);
        RetrofitUtils.getApiUrl().addTailLightCollect(opLedImageRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        // This fragment receives its own event, so a successful collect leads to a
                        // full reload from page 1.
                        EventBus.getDefault().post(new UpdateLedImageEvent(id, 1));
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                        hideLoadingDialog();
                    }
                });
    }

    private void cancelCollect(long id) {
        OpLedImageRequest opLedImageRequest = new OpLedImageRequest();
        opLedImageRequest.setSession(getSession());
        opLedImageRequest.setId(id);
        RetrofitUtils.getApiUrl().deleteTailLightCollect(opLedImageRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        // Type 2 makes this fragment's own subscriber remove the item locally,
                        // without a reload.
                        EventBus.getDefault().post(new UpdateLedImageEvent(id, 2));
                    }

                    @Override
                    public void onFailure(int code, int errorCode) {
                        hideLoadingDialog();
                    }
                });
    }

    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        srContent = view.findViewById(R.id.sr_content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters when the view goes away, because the event handler touches views and the
        // adapter tied to this view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
