/*
 * Lists LED images of list type 4 in a two-column grid. Refresh reloads page 1, load-more appends
 * further pages, and tapping a tile opens it or toggles its collected state. setMac and
 * setProductNo must be called before onFragmentFirstVisible: productNo decides the tile layout and
 * the device type of each query, and mac only travels to the detail activity. Collect changes
 * return as UpdateLedImageEvent posts, which updateLedImageEvent applies to the rows while the
 * view is alive. pageNum ties the refresh listener, load-more and the response handler together.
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

public class NewestLedImageFragment extends BaseFragment {

    private RecyclerView rvContent;
    private ClassicSmoothRefreshLayout srContent;
    private String mac;
    private String productNo;
    /**
     * Next page to ask for. At 1, a successful response replaces all rows rather than appending
     * them. It is reset to 1 on refresh or on an unrecognised event type, and advanced only after
     * a successful response.
     */
    private int pageNum = 1;
    private LedImageAdapter ledImageAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_newest_led_image, container, false);
        initView(view);
        return view;
    }

    /**
     * Used only as an extra for the detail activity.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Read in onFragmentFirstVisible to choose the B2 or default item layout, and sent with every
     * query, so it has to be set first.
     */
    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    /**
     * Creates the adapter, click handling, grid and refresh listener on first visibility. It
     * requires rvContent and srContent to have been found in onCreateView. The list starts empty
     * until the first query answers.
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
        ledImageAdapter.addChildClickViewIds(R.id.view_collect);
        ledImageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(view.getId() == R.id.view_collect){
                    LedImageInfo ledImageInfo = ledImageAdapter.getItem(position);
                    // A collection status greater than 0 means the tap removes the collect;
                    // otherwise it adds one. The row is not edited here but only when the
                    // resulting event arrives.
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
                // Sent as an object extra, so LedImageInfo must remain Parcelable or Serializable.
                intent.putExtra("led", ledImageInfo);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            }
        });
        rvContent.setLayoutManager(new GridLayoutManager(context, 2));
        // Span count 2 matches the GridLayoutManager's two columns; both spacings are 10 dp in
        // pixels.
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(2, dipToPx(10), dipToPx(10));
        rvContent.addItemDecoration(gridSpaceItemDecoration);
        rvContent.setAdapter(ledImageAdapter);
        srContent.setDisableLoadMore(false);
        srContent.setOnRefreshListener(new RefreshingListenerAdapter(){
            @Override
            public void onRefreshing() {
                // Refresh forces page 1 so the result replaces the rows. Load-more reuses pageNum
                // as the last success left it.
                pageNum = 1;
                getData();
            }

            @Override
            public void onLoadingMore() {
                getData();
            }
        });
        srContent.setDisableLoadMoreWhenContentNotFull(true);
        // Starts the first load through onRefreshing, which is why the listener is attached before
        // this call.
        srContent.autoRefresh();
        // The subscriber is registered only once the adapter exists, so events never reach a null
        // adapter. EventBus throws on a duplicate register, hence the guard.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Asks for page pageNum, 20 rows, list type 4. Page 1 results replace the adapter data and
     * later pages append. If the returned pageNum is at least pages, no more data is flagged;
     * otherwise pageNum moves to the returned page plus one. With pages 2, for instance, a reply
     * for page 1 sets pageNum to 2, and the reply for page 2 flags the end. A null reply just
     * stops the refresh.
     */
    private void getData(){
        QueryLedImageRequest request = new QueryLedImageRequest();
        request.setDeviceType(productNo);
        request.setSession(getSession());
        request.setPageNum(pageNum);
        request.setPageSize(20);
        request.setImgListType(4);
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
                                // Based on the page number the server reports, not on the value
                                // that was sent.
                                pageNum = ledImageResponse.getPageNum() + 1;
                            }
                            // Set after each finished load, so the empty layout cannot appear
                            // before any response.
                            ledImageAdapter.setEmptyView(R.layout.empty_led_image);
                        }
                    }

                    @Override
                    public void onFailure(int what, int code) {
                        // Unlike a success, a failure leaves the rows and pageNum as they were, so
                        // a failed refresh keeps showing the old list.
                        srContent.refreshComplete(200);
                        ledImageAdapter.setEmptyView(R.layout.empty_led_image);
                    }
                });
    }

    /**
     * Delivered on the main thread since it edits adapter data. Types 1 and 2 change the first row
     * with a matching id and redraw the grid whether or not a row matched. Type 3 deletes that
     * row, and every other type reloads page 1.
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
                        // Breaking right after the removal avoids continuing a for-each over a
                        // list that has just changed, which would throw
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

    /**
     * Success posts type 1 with the id, so every subscribed list marks the row collected and
     * raises its count by one.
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
     * Success posts type 2, which every subscribed list turns into a cleared status and a count
     * lowered by one.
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

    private void initView(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        srContent = view.findViewById(R.id.sr_content);
    }

    /**
     * Stops event delivery once the views are destroyed; the guard keeps a second unregister from
     * failing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
