/*
 * Shows a paged grid of LED images (list type 1) with pull-to-refresh and load-more, and lets each
 * tile be opened or collected. The host must call setMac and setProductNo before
 * onFragmentFirstVisible: productNo picks the tile layout and goes into every query, while mac is
 * only forwarded to the detail screen. Collect and uncollect requests never edit the list
 * directly. On success they post an UpdateLedImageEvent, and updateLedImageEvent, subscribed while
 * the view exists, patches or reloads the list for this fragment and any other subscriber. pageNum
 * is shared by refresh, load-more and the response handler.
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

import me.dkzwm.widget.srl.ClassicSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyLedImageFragment extends BaseFragment {

    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    private String mac;
    private String productNo;
    private LedImageAdapter ledImageAdapter;
    /**
     * Page to request next. A value of 1 makes the next successful response replace the list
     * instead of appending to it. Refresh and unrecognised event types reset it to 1, and only
     * getData's success handler advances it.
     */
    private int pageNum = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_my_led_image, container, false);
        initView(view);
        return view;
    }

    /**
     * Only forwarded as an extra to the detail activity, so it must be set before a tile can be
     * opened.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Must be set before onFragmentFirstVisible, where it selects the B2 or default tile layout.
     * It is also sent as the device type in each query.
     */
    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    /**
     * Builds the adapter, listeners and grid when the fragment first becomes visible. It relies on
     * initView having bound rvContent and srContent in onCreateView. The adapter starts on an
     * empty list that getData fills.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        ArrayList<LedImageInfo> ledImageInfos = new ArrayList<>();
        if(DeviceHelper.isB2Device(productNo)){
            ledImageAdapter = new LedImageAdapter(R.layout.item_led_image_b2, ledImageInfos);
        }else{
            ledImageAdapter = new LedImageAdapter(R.layout.item_led_image, ledImageInfos);
        }
        // Only view_collect is registered, so the child-click listener below only sees that id;
        // the id check keeps it correct if more ids are added later.
        ledImageAdapter.addChildClickViewIds(R.id.view_collect);
        ledImageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(view.getId() == R.id.view_collect){
                    LedImageInfo ledImageInfo = ledImageAdapter.getItem(position);
                    // A status above 0 counts as collected, so the tap uncollects; 0 or below
                    // collects. The row itself changes only when the success event comes back, so
                    // a failed request leaves it untouched.
                    if(ledImageInfo.getCollectionStatus() > 0){
                        cancelCollect(ledImageInfo.getId());
                    }else{
                        collect(ledImageInfo.getId());
                    }
                }
            }
        });
        ledImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                LedImageInfo ledImageInfo = ledImageAdapter.getItem(position);
                Intent intent = new Intent(getContext(), LedImageDetailActivity.class);
                // LedImageInfo is passed as an object extra, so it must stay Parcelable or
                // Serializable for this putExtra call to compile.
                intent.putExtra("led", ledImageInfo);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            }
        });
        rvContent.setLayoutManager(new GridLayoutManager(context, 2));
        // Two spans to match the two-column GridLayoutManager, with 10 dp converted to pixels for
        // both gap arguments.
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(2, dipToPx(10), dipToPx(10));
        rvContent.addItemDecoration(gridSpaceItemDecoration);
        rvContent.setAdapter(ledImageAdapter);
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter(){
            @Override
            public void onRefreshing() {
                // Refresh restarts at page 1 so the response replaces the list. Load-more keeps
                // pageNum, which the previous success already moved to the next page.
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                getData();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Fires onRefreshing, so the first load runs through the listener above and has to come
        // after it is set.
        srContent.autoRefresh();
        // Registering only after the adapter exists keeps updateLedImageEvent from running against
        // a null adapter. The isRegistered check avoids the exception EventBus throws on a second
        // register of the same subscriber.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Requests page pageNum with 20 rows. On success, page 1 replaces the adapter data and later
     * pages are appended. Once the response's pageNum reaches pages, load-more is flagged as
     * having no more data; otherwise pageNum becomes the next page. For example, with pages 3, a
     * response with pageNum 1 sets pageNum to 2, and one with pageNum 3 sets the no-more flag and
     * leaves pageNum at 3. A null response only ends the refresh state.
     */
    private void getData(){
        QueryLedImageRequest request = new QueryLedImageRequest();
        request.setDeviceType(productNo);
        request.setSession(getSession());
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setImgListType(1);
        RetrofitUtils.getApiUrl().selectTailLightImgList(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<LedImageResponse>() {
                    @Override
                    public void onSuccess(LedImageResponse ledImageResponse) {
                        srContent.refreshComplete(200);
                        if(ledImageResponse != null){
                            if(pageNum == 1){
                                ledImageAdapter.setList(ledImageResponse.getRows());
                            }else{
                                ledImageAdapter.addData(ledImageResponse.getRows());
                            }
                            if(ledImageResponse.getPageNum() >= ledImageResponse.getPages()){
                                srContent.setEnableNoMoreData(true);
                            }else{
                                srContent.setEnableNoMoreData(false);
                                // The next page comes from the page number in the response, not
                                // from the counter that was sent.
                                pageNum = ledImageResponse.getPageNum() + 1;
                            }
                            // Attached only after a load has finished, so the empty layout never
                            // shows before the first response.
                            ledImageAdapter.setEmptyView(R.layout.empty_led_image);
                        }
                    }

                    @Override
                    public void onFailure(int what, int code) {
                        srContent.refreshComplete(200);
                        // A failed first page clears the list so the empty view shows. A failed
                        // later page keeps the loaded rows and leaves pageNum unchanged, so the
                        // next load-more asks for the same page again.
                        if(pageNum == 1){
                            ledImageAdapter.setList(null);
                        }
                        ledImageAdapter.setEmptyView(R.layout.empty_led_image);
                    }
                });
    }

    /**
     * On success, broadcasts an UpdateLedImageEvent of type 1 carrying the id, so every subscribed
     * list marks that row collected and adds one to its count.
     */
    private void collect(long id){
        OpLedImageRequest request = new OpLedImageRequest();
        request.setSession(getSession());
        request.setId(id);
        RetrofitUtils.getApiUrl().addTailLightCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        EventBus.getDefault().post(new UpdateLedImageEvent(id, 1));
                    }

                    @Override
                    public void onFailure(int what, int code) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Counterpart of collect: success posts type 2, which clears the collected status and
     * subtracts one from the count.
     */
    private void cancelCollect(long id){
        OpLedImageRequest request = new OpLedImageRequest();
        request.setSession(getSession());
        request.setId(id);
        RetrofitUtils.getApiUrl().deleteTailLightCollect(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoadingDialog();
                        EventBus.getDefault().post(new UpdateLedImageEvent(id, 2));
                    }

                    @Override
                    public void onFailure(int what, int code) {
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Runs on the main thread because it changes adapter data. Types 1 and 2 update the first row
     * with the event's id and then redraw the whole grid, even when no row matched. Type 3 removes
     * that row, and any other type reloads from page 1. Ids not loaded here are simply not found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLedImageEvent(UpdateLedImageEvent ledImageEvent){
        if(ledImageEvent != null){
            if(ledImageEvent.getType() == 1){
                for(LedImageInfo ledImageInfo : ledImageAdapter.getData()){
                    if(ledImageInfo.getId() == ledImageEvent.getId()){
                        ledImageInfo.setCollectionStatus(1);
                        ledImageInfo.setCollection(ledImageInfo.getCollection() + 1);
                        break;
                    }
                }
                ledImageAdapter.notifyDataSetChanged();
            }else if(ledImageEvent.getType() == 2){
                for(LedImageInfo ledImageInfo : ledImageAdapter.getData()){
                    if(ledImageInfo.getId() == ledImageEvent.getId()){
                        ledImageInfo.setCollectionStatus(0);
                        ledImageInfo.setCollection(ledImageInfo.getCollection() - 1);
                        break;
                    }
                }
                ledImageAdapter.notifyDataSetChanged();
            }else if(ledImageEvent.getType() == 3){
                for(LedImageInfo ledImageInfo : ledImageAdapter.getData()){
                    if(ledImageInfo.getId() == ledImageEvent.getId()){
                        // The loop stops right after the removal, because going on through the
                        // adapter's list after removing from it would throw
                        // ConcurrentModificationException.
                        ledImageAdapter.remove(ledImageInfo);
                        break;
                    }
                }
            }else {
                pageNum = 1;
                getData();
            }
        }
    }

    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        srContent = view.findViewById(R.id.sr_content);
    }

    /**
     * Unregisters along with the view so events stop reaching a fragment whose views are gone; the
     * check makes a repeated call harmless.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
