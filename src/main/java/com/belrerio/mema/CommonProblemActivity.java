/*
 * Fetches the list of common questions once on opening and hands it to CommonProblemAdapter.
 * Tapping a question opens MyWebViewActivity with that question's title and URL. The language is
 * read once, in onCreate, and decides both the names the adapter shows and which URL a tap opens,
 * so the two always agree.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.CommonProblemAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.bean.response.CommonProblemResponse;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.IntentUtils;

import java.util.List;

/**
 * Common questions from the server; a question opens its page, in Chinese or English like the
 * other help pages.
 */
public class CommonProblemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        RecyclerView rvContent = findViewById(R.id.rv_content);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(getResString(R.string.screens_common_problem));
        boolean chinese = AppUtils.isChinese();
        CommonProblemAdapter adapter = new CommonProblemAdapter();
        adapter.setOnItemClickListener((a, view, position) -> {
            // Quick repeat taps are dropped, so one question opens only one page.
            if (isFastClick()) return;
            CommonProblemResponse item = adapter.getItem(position);
            Intent intent = new Intent(this, MyWebViewActivity.class);
            intent.putExtra("showType", "666");
            // Chinese uses name and url; any other language uses enName and enUrl.
            intent.putExtra(IntentUtils.title, chinese ? item.getName() : item.getEnName());
            intent.putExtra(IntentUtils.loadUrl, chinese ? item.getUrl() : item.getEnUrl());
            startActivity(intent);
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(adapter);
        showLoadingDialog();
        RetrofitUtils.getApiUrl().queryContentList()
                .compose(observableToMain())
                .subscribe(new MyObserver<List<CommonProblemResponse>>() {
                    @Override
                    public void onSuccess(List<CommonProblemResponse> list) {
                        hideLoadingDialog();
                        // Type 1 shows the Chinese names, 0 the English ones.
                        adapter.changeType(chinese ? 1 : 0, list);
                    }

                    @Override
                    public void onFailure(int code, int msg) {
                        hideLoadingDialog();
                        // The list stays empty after a failure; this screen offers no retry.
                        showToast(msg);
                    }
                });
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }
}
