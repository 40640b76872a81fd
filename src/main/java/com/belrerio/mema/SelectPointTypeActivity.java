/*
 * Shows point types grouped under superclass headers from the local database and, while the user
 * types, replaces them with server search results for the typed name. A Handler debounces typing
 * by 200 ms before searchPoint runs, and an empty box falls back to the local list. Tapping a
 * non-header row returns its points number together with the pos extra received at launch, then
 * finishes. Both sources fill the same pointTypeSectionList that backs the adapter, so each load
 * clears it first.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.PoiTypeAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.bean.PointTypeSection;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.request.SearchRouteTypeRequest;
import com.belrerio.mema.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class SelectPointTypeActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private EditText etSearch;
    private RecyclerView rvContent;

    private Handler handler;
    private List<PointTypeSection> pointTypeSectionList;
    private PoiTypeAdapter poiTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_point_type);

        initView();
        // Position handed in by the caller, defaulting to 0 when absent, and returned unchanged in
        // the result.
        int pos = getIntent().getIntExtra("pos", 0);
        handler = new Handler();

        ctvTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                finish();
            }
        });
        pointTypeSectionList = new ArrayList<>();
        poiTypeAdapter = new PoiTypeAdapter(R.layout.item_header_point, pointTypeSectionList);
        poiTypeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                PointTypeSection pointTypeSection = poiTypeAdapter.getItem(position);
                // Header rows carry no entity, so taps on them are ignored.
                if (pointTypeSection.isHeader()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("pointNo", pointTypeSection.getPointTypeEntity().getPointsNumber());
                intent.putExtra("pos", pos);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(poiTypeAdapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending search and reschedules it, so searchPoint
                // runs once, 200 ms after typing stops.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loadLocal();
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            searchPoint();
        }
    };

    /**
     * With an empty box it rebuilds the local grouped list; otherwise it queries the server by
     * name and shows the results as a flat list without headers.
     */
    private void searchPoint() {
        String content = etSearch.getText().toString();
        if (TextUtils.isEmpty(content)) {
            loadLocal();
            return;
        }
        SearchRouteTypeRequest request = new SearchRouteTypeRequest();
        request.setPointsName(content);
        request.setSession(getSession());
        RetrofitUtils.getApiUrl()
                .searchSysRoutePoints(request)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<PointTypeEntity>>() {
                    @Override
                    public void onSuccess(List<PointTypeEntity> pointTypeEntities) {
                        // A reply for text that no longer matches the box is dropped, so an older,
                        // slower response cannot overwrite results for newer typing.
                        if (!content.equals(etSearch.getText().toString())) {
                            return;
                        }
                        if (pointTypeEntities != null) {
                            pointTypeSectionList.clear();
                            for (PointTypeEntity p : pointTypeEntities) {
                                PointTypeSection pointTypeSection = new PointTypeSection();
                                // Overwrites the entity's name with the language-specific part
                                // before it is displayed.
                                p.setPointsName(getSplit(p.getPointsName()));
                                pointTypeSection.setPointTypeEntity(p);
                                pointTypeSection.setHeader(false);
                                pointTypeSectionList.add(pointTypeSection);
                            }
                            poiTypeAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int code, int stringId) {
                        if (!content.equals(etSearch.getText().toString())) {
                            return;
                        }
                        // A failed search for the current text empties the list instead of leaving
                        // rows from an earlier source.
                        pointTypeSectionList.clear();
                        poiTypeAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Walks the stored types in order and inserts a header whenever the superclass differs from
     * the previous one. Grouping therefore relies on the database returning each superclass in one
     * run: superclasses a, a, b give header a with two rows, then header b with one row. Types
     * with an empty superclass are skipped.
     */
    private void loadLocal() {
        pointTypeSectionList.clear();
        // Starts as null, so the first type with a superclass always opens a new header.
        String superClassName = null;
        List<PointTypeEntity> pointTypeEntities = DbUtils.getAllPointType();
        for (PointTypeEntity p : pointTypeEntities) {
            if (!TextUtils.isEmpty(p.getSuperClass())) {
                if (p.getSuperClass().equals(superClassName)) {
                    PointTypeSection pointTypeSection = new PointTypeSection();
                    p.setPointsName(getSplit(p.getPointsName()));
                    pointTypeSection.setPointTypeEntity(p);
                    pointTypeSection.setHeader(false);
                    pointTypeSectionList.add(pointTypeSection);
                } else {
                    superClassName = p.getSuperClass();
                    PointTypeSection header = new PointTypeSection();
                    header.setHeaderName(getSplit(superClassName));
                    header.setHeader(true);
                    pointTypeSectionList.add(header);

                    PointTypeSection pointTypeSection = new PointTypeSection();
                    p.setPointsName(getSplit(p.getPointsName()));
                    pointTypeSection.setPointTypeEntity(p);
                    pointTypeSection.setHeader(false);
                    pointTypeSectionList.add(pointTypeSection);
                }
            }
        }
        poiTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Picks one part of a comma-separated name: the first when Constant.isChinese is set,
     * otherwise the second. For "X,Y" this returns "X" or "Y"; for "X" in the non-Chinese case it
     * returns an empty string.
     */
    private String getSplit(String content) {
        String[] split = content.split(",");
        if (Constant.isChinese) {
            if (split.length > 0) {
                return split[0];
            }
        } else {
            if (split.length > 1) {
                return split[1];
            }
        }
        return "";
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        etSearch = findViewById(R.id.et_search);
        rvContent = findViewById(R.id.rv_content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending debounced search so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
