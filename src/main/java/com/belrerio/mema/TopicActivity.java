/*
 * Fetches a topic list from the server using the user's session and keeps one language part of
 * each topic's comma-separated text. It then shows the topics in a vertical list. Tapping a row
 * records the choice through RxHelper.updateTopic. It returns the topic text to the calling screen
 * as the "topic" extra with RESULT_OK and closes.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.belrerio.mema.adapter.TopicAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.network.MyObserver;
import com.belrerio.mema.network.RetrofitUtils;
import com.belrerio.mema.network.RxHelper;
import com.belrerio.mema.network.bean.TopicInfo;
import com.belrerio.mema.network.bean.request.SessionRequest;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.ItemDecorationPowerful;

import java.util.List;

public class TopicActivity extends BaseActivity {

    private RecyclerView rvContent;

    private TopicAdapter topicAdapter;
    private CommonTitleView ctvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        initView();
        ctvTitle.setBackClick(this);

        topicAdapter = new TopicAdapter();
        topicAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The text returned here is the single-language part chosen in getData, because
                // onSuccess rewrites each item's content before the list reaches the adapter.
                RxHelper.updateTopic(topicAdapter.getItem(position).getId());
                Intent intent = new Intent();
                intent.putExtra("topic", topicAdapter.getItem(position).getContent());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // Adds row dividers one dp thick in the line color.
        rvContent.addItemDecoration(new ItemDecorationPowerful(1, getResColor(R.color.line_colors), dipToPx(1f)));
        rvContent.setAdapter(topicAdapter);

        getData();

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    /**
     * Wraps the session in a SessionRequest and handles the response on the main thread. Each
     * TopicInfo is changed in place, so the adapter receives the rewritten texts.
     */
    private void getData() {
        SessionRequest sessionRequest = new SessionRequest();
        sessionRequest.setSession(getSession());
        RetrofitUtils.getApiUrl().getTopicList(sessionRequest)
                .compose(observableToMain())
                .subscribe(new MyObserver<List<TopicInfo>>() {
                    @Override
                    public void onSuccess(List<TopicInfo> topicInfos) {
                        if (topicInfos != null) {
                            for (TopicInfo info : topicInfos) {
                                // Index 0 of the comma split is used when Constant.isChinese is
                                // set and index 1 otherwise. For example "x,y" becomes "x" or "y",
                                // while "x" alone becomes an empty string in the non-Chinese case
                                // because the split has only one part.
                                String[] split = info.getContent().split(",");
                                if (Constant.isChinese) {
                                    if (split.length > 0)
                                        info.setContent(split[0]);
                                    else
                                        info.setContent("");
                                } else {
                                    if (split.length > 1)
                                        info.setContent(split[1]);
                                    else
                                        info.setContent("");
                                }
                            }
                        }
                        topicAdapter.setList(topicInfos);
                    }

                    @Override
                    public void onFailure(int errorCode, int errorType) {
                    }
                });
    }

    private void initView() {
        rvContent = findViewById(R.id.rv_content);
        ctvTitle = findViewById(R.id.ctv_title);
    }
}
