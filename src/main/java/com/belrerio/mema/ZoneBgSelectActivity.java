/*
 * Lists every background stored in the local database in a three-column grid; tapping a cell opens
 * a preview for that item. The activity registers with the default EventBus at the end of onCreate
 * and unregisters in onDestroy. While it is registered, each UpdateUserInfoEvent redraws the grid
 * on the main thread.
 */
package com.belrerio.mema;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.ZoneBgAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.eventbus.UpdateUserInfoEvent;
import com.belrerio.mema.utils.IntentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZoneBgSelectActivity extends BaseActivity {

    private CommonTitleView ctvTitle;

    private RecyclerView rvContent;

    private ZoneBgAdapter zoneBgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_bg_select);
        initView();
        ctvTitle.setBackClick(this);
        zoneBgAdapter = new ZoneBgAdapter();
        // The item is read with getItem(position) at tap time, so the preview gets the level id,
        // award URL and id of whatever sits at that position when the cell is tapped.
        zoneBgAdapter.setOnItemClickListener((adapter, view, position) ->
                IntentUtils.jumpBgPreview(ZoneBgSelectActivity.this
                        , zoneBgAdapter.getItem(position).getLevelId()
                        , zoneBgAdapter.getItem(position).getAwardUrl()
                        , zoneBgAdapter.getItem(position).getId()));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rvContent.setLayoutManager(gridLayoutManager);
        rvContent.setAdapter(zoneBgAdapter);
        zoneBgAdapter.setList(DbUtils.getAllBg());
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
        // The isRegistered check keeps a second onCreate pass from registering the same subscriber
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        rvContent = findViewById(R.id.rv_content);
    }

    /**
     * Rebinds the rows from the list loaded in onCreate; the database is not queried again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserInfo(UpdateUserInfoEvent updateUserInfoEvent) {
        zoneBgAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded like the register call, so destroying an activity that never registered does
        // nothing here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
