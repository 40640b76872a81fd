/*
 * Shows, in a two-column grid, the backgrounds DbUtils returns for the level passed in the "lev"
 * extra. Tapping an item opens a preview with that item's level id, award URL and id. The list is
 * loaded once in onCreate. While the activity is alive it listens for UpdateUserInfoEvent and
 * redraws the grid when one arrives.
 */
package com.belrerio.mema;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.LevBgAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.utils.IntentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LevBgActivity extends BaseActivity {
    private RecyclerView rvContent;
    private CommonTitleView ctvTitle;
    private LevBgAdapter levBgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lev_bg);
        initView();
        // A missing extra falls back to level 0.
        int level = getIntent().getIntExtra("lev", 0);

        ctvTitle.setBackClick(this);
        levBgAdapter = new LevBgAdapter();
        levBgAdapter.setOnItemClickListener((adapter, view, position) -> {
            IntentUtils.jumpBgPreview(this, levBgAdapter.getItem(position).getLevelId(), levBgAdapter.getItem(position).getAwardUrl(), levBgAdapter.getItem(position).getId());
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rvContent.setLayoutManager(gridLayoutManager);
        rvContent.setAdapter(levBgAdapter);

        levBgAdapter.setList(DbUtils.getBgByLev(level));

        setApplyNavigationBars();

        // The isRegistered check avoids registering twice; the matching unregister happens in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent updateUserInfoEvent) {
        // This redraws only the items already loaded; DbUtils is not queried again.
        levBgAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
