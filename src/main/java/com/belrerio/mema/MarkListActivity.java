/*
 * Shows the route's mark points in a list that can be filtered by name, and hands the chosen
 * point's id back to the caller as the activity result. When the screen opens, and whenever the
 * search box is emptied, the list is rebuilt from copies of the points in routeViewModel. Any
 * other text asks the server for points on routeViewModel.routeId whose name matches, and turns
 * the reply into MarkPointInfo items. markPointInfoList is the one list the adapter shows, and
 * each path clears and refills it before calling setList. Tapping a row returns its id under
 * "mark_id" with RESULT_OK and closes the screen.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.MarkDetailAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.MarkPointRes;
import com.belrerio.mema.network.bean.request.SearchPointRequest;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.ItemDecorationPowerful;

import java.util.ArrayList;
import java.util.List;

public class MarkListActivity extends BaseActivity {

    private RecyclerView rvContent;
    private CommonTitleView ctvTitle;
    private LinearLayout viewSearch;
    private EditText etSearch;

    /**
     * Kept apart from routeViewModel.markPointInfoList, so clear() and the search results never
     * change the route's own list, and its items are new MarkPointInfo objects rather than the
     * route's own.
     */
    private List<MarkPointInfo> markPointInfoList;
    private MarkDetailAdapter markDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_list);

        initView();

        ctvTitle.setBackClick(this);

        markPointInfoList = new ArrayList<>();
        //先深度copy一份
        for (MarkPointInfo pointInfo : routeViewModel.markPointInfoList) {
            MarkPointInfo info = new MarkPointInfo();
            info.setAltitude(pointInfo.getAltitude());
            info.setLng(pointInfo.getLng());
            info.setLat(pointInfo.getLat());
            info.setRoad(pointInfo.getRoad());
            info.setName(pointInfo.getName());
            info.setPointTypeEntity(pointInfo.getPointTypeEntity());
            info.setId(pointInfo.getId());
            markPointInfoList.add(info);
        }
        // The count is read once here from the full list, so 12 points gives the poi_list text
        // plus "(12)". It is not updated when a search narrows the list.
        ctvTitle.changeTitle(getResString(R.string.poi_list)+"("+markPointInfoList.size()+")");

        // Constant.isChinese only picks the row layout, and both adapters are bound to the same
        // list.
        if(Constant.isChinese) {
            markDetailAdapter = new MarkDetailAdapter(R.layout.item_mark_detail, markPointInfoList);
        }else {
            markDetailAdapter = new MarkDetailAdapter(R.layout.item_mark_detail_en, markPointInfoList);
        }
        markDetailAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The position indexes the adapter's current data, so after a search it points
                // into the filtered results and returns the id that came from the server.
                MarkPointInfo info = markDetailAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("mark_id", info.getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rvContent.addItemDecoration(new ItemDecorationPowerful(1,
                getResColor(R.color.color_f2), dipToPx(1), dipToPx(16)));
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(markDetailAdapter);



        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke sends a new request, and earlier requests are not cancelled.
                // A reply is used only if the box still holds the text it was sent for.
                search();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();

    }

    private void search(){
        // The text is captured before the request so that both callbacks can compare it with what
        // the box holds when the reply arrives.
        String name = etSearch.getText().toString();
        // An empty box restores the full local list without making a network call.
        if(TextUtils.isEmpty(name)){
            loadAll();
            return;
        }

        SearchPointRequest request = new SearchPointRequest();
        request.setSession(getSession());
        request.setRouteId(routeViewModel.routeId);
        request.setPointsName(name);
        RetrofitUtils.getApiUrl()
                .searchPoints(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<MarkPointRes>>() {
                    @Override
                    public void onSuccess(List<MarkPointRes> markPointRes) {
                        // For example, typing "ab" sends "a" and then "ab". If the reply for "a"
                        // arrives after "ab" was typed, it is dropped here and cannot overwrite
                        // the newer results.
                        if(!name.equals(etSearch.getText().toString())){
                            hideLoadingDialog();
                            return;
                        }
                        markPointInfoList.clear();
                        // A null body is treated as no matches: the list stays cleared and an
                        // empty list is shown.
                        if(markPointRes != null){
                            for (MarkPointRes pointRes : markPointRes){
                                MarkPointInfo markPointInfo = new MarkPointInfo();
                                markPointInfo.setId(pointRes.getId());
                                markPointInfo.setRoad(pointRes.getRoadName());
                                markPointInfo.setName(pointRes.getPointsName());
                                markPointInfo.setLat(pointRes.getLat());
                                markPointInfo.setLng(pointRes.getLon());
                                markPointInfo.setAltitude(pointRes.getAltitude());
                                // The reply carries only the point type's number, so the type
                                // entity is looked up locally by that number.
                                markPointInfo.setPointTypeEntity(DbUtils.getPointTypeById(pointRes.getPointsTypeNo()));

                                markPointInfoList.add(markPointInfo);
                            }
                        }
                        markDetailAdapter.setList(markPointInfoList);
                        hideLoadingDialog();
                    }

                    @Override
                    public void onFailure(int code, int req) {
                        hideLoadingDialog();
                        // A failed request for the current text empties the list rather than
                        // leaving the earlier results on screen.
                        if(!name.equals(etSearch.getText().toString())){
                            return;
                        }
                        markPointInfoList.clear();
                        markDetailAdapter.setList(markPointInfoList);
                    }
                });
    }

    /**
     * Runs whenever the box becomes empty. It rebuilds the same copies that onCreate makes, so the
     * list again shows every point of the route.
     */
    private void loadAll(){
        markPointInfoList.clear();
        //先深度copy一份
        for (MarkPointInfo pointInfo : routeViewModel.markPointInfoList) {
            MarkPointInfo info = new MarkPointInfo();
            info.setAltitude(pointInfo.getAltitude());
            info.setLng(pointInfo.getLng());
            info.setLat(pointInfo.getLat());
            info.setRoad(pointInfo.getRoad());
            info.setName(pointInfo.getName());
            info.setPointTypeEntity(pointInfo.getPointTypeEntity());
            info.setId(pointInfo.getId());
            markPointInfoList.add(info);
        }
        markDetailAdapter.setList(markPointInfoList);
    }

    private void initView() {
        rvContent = findViewById(R.id.rv_content);
        ctvTitle = findViewById(R.id.ctv_title);
        viewSearch = findViewById(R.id.view_search);
        etSearch = findViewById(R.id.et_search);
    }

}
