/*
 * Shows a fixed background image with, on top of it, the award image for the level passed in the
 * "lev" intent extra, taken from the first LevelAward that DbUtils returns.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.widget.ImageView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LevelAward;
import com.belrerio.mema.utils.GlideUtils;

import java.util.List;

public class LevTrackActivity extends BaseActivity {

    private CommonTitleView ctvTitle;
    private ImageView ivBg;
    private ImageView ivBg2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lev_track);
        initView();
        ctvTitle.setBackClick(this);
        GlideUtils.loadRes(this, ivBg, R.drawable.bg_comm_preview);
        // A missing "lev" extra falls back to 0. A null or empty result leaves ivBg2 unloaded, and
        // only the first award is ever used.
        List<LevelAward> levelAwards = DbUtils.getTrackByLev(getIntent().getIntExtra("lev", 0));
        if (levelAwards != null && levelAwards.size() > 0) {
            GlideUtils.loadImgByUrl(this, ivBg2, levelAwards.get(0).getAwardUrl());
        }
        setApplyNavigationBars();
    }

    private void initView() {
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        ivBg = (ImageView) findViewById(R.id.iv_bg);
        ivBg2 = (ImageView) findViewById(R.id.iv_bg_2);
    }
}
