/*
 * Shows a preview of a level's watermark: a fixed background image, the first award image stored
 * for that level, and a "Lv." tip with the level number. The level comes from the "lev" extra.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.db.entity.LevelAward;
import com.belrerio.mema.utils.GlideUtils;

import java.util.List;

public class WaterMarkActivity extends BaseActivity {

    private ImageView ivBg;
    private CommonTitleView ctvTitle;
    private TextView tvTip;
    private ImageView ivBg2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_mark);

        initView();

        // A missing extra gives level 0, which is still looked up and shown as "Lv.0".
        int intExtra = getIntent().getIntExtra("lev", 0);
        ctvTitle.setBackClick(this);
        GlideUtils.loadRes(this, ivBg, R.drawable.bg_comm_preview);
        List<LevelAward> waterMark = DbUtils.getWaterMarkByLev(intExtra);
        // Only the first award for the level is drawn; when there is none, ivBg2 stays empty.
        if (waterMark != null && waterMark.size() > 0)
            GlideUtils.loadImgNoDefault(this, ivBg2, waterMark.get(0).getAwardUrl());

        tvTip.setText("Lv." + intExtra + " " + getResString(R.string.tip_lev_per_4));

        setApplyNavigationBars();
    }

    private void initView() {
        ivBg = findViewById(R.id.iv_bg);
        ctvTitle = findViewById(R.id.ctv_title);
        tvTip = findViewById(R.id.tv_tip);
        ivBg2 = findViewById(R.id.iv_bg_2);
    }
}
