/*
 * Shows a swipeable gallery of the image strings passed as the "imageList" extra, titled by the
 * "title" extra and opened at the page given by "index" (default 0).
 */
package com.belrerio.mema;

import android.os.Bundle;

import com.belrerio.mema.adapter.ShowImageAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.customview.HackyViewPager;

import java.util.List;

/**
 * @decribe：查看点位图片
 */

public class PointImageActivity extends BaseActivity {
    //标题栏
    private CommonTitleView ctvTitle;
    //图片集合
    private HackyViewPager vpContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_image);
        initView();
        ctvTitle.setBackClick(this);
        String title = getIntent().getStringExtra("title");
        ctvTitle.changeTitle(title);
        int index = getIntent().getIntExtra("index", 0);
        List<String> imageList = getIntent().getStringArrayListExtra("imageList");
        ShowImageAdapter showImageAdapter = new ShowImageAdapter(imageList);
        vpContent.setAdapter(showImageAdapter);
        // Keeps every page built, so with five images all five stay in memory while swiping and
        // none is reloaded.
        vpContent.setOffscreenPageLimit(imageList.size());
        // Passing false jumps straight to the starting page without a scroll animation.
        vpContent.setCurrentItem(index, false);

        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }


    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        vpContent = findViewById(R.id.vp_content);
    }
}
