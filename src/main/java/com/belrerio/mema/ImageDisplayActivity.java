/*
 * Pages through a list of image paths passed in the intent, starting at the given index, with an
 * "n/total" title. Deleting posts a DelPicEvent on EventBus carrying the path and its index, then
 * removes the item locally and refreshes the adapter. The activity closes once no images remain.
 * index and total are shared by the page listener and the delete handler to keep the title right.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.belrerio.mema.adapter.ImageDisplayAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.eventbus.DelPicEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ImageDisplayActivity extends BaseActivity {


    private CommonTitleView ctvTitle;
    private ViewPager vpContent;

    /**
     * Zero-based position of the shown page; the title shows index+1, so index 2 of a 5-item list
     * reads "3/5".
     */
    private int index;
    private int total;
    private ArrayList<String> imageList;

    private ImageDisplayAdapter imageDisplayAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display);
        initView();
        ctvTitle.setBackClickListener(v->{
            finish();
        });
        index = getIntent().getIntExtra("index",0);
        imageList = getIntent().getStringArrayListExtra("imageList");
        // Without a list, onCreate returns early, so no adapter, title, delete button or insets
        // are set up.
        if (imageList == null){
            return;
        }
        total = imageList.size();
        ctvTitle.changeTitle((index+1)+"/"+total);
        ctvTitle.setRightDraw(R.drawable.ic_del_2);
        // The handler uses imageDisplayAdapter, which is assigned further down; that works because
        // a click can only arrive after onCreate has finished.
        ctvTitle.setRightClick(v->{
            if (imageList.size() == 0){

                return;
            }
            // The event is posted before the removal, so its path and index describe the list as
            // the receiver last knew it.
            DelPicEvent delPicEvent = new DelPicEvent();
            delPicEvent.setPath(imageList.get(index));
            delPicEvent.setIndex(index);
            EventBus.getDefault().post(delPicEvent);
            imageList.remove(index);
            imageDisplayAdapter.notifyDataSetChanged();
            if (imageList.size() == 0){
                finish();
                return;
            }
            // index is re-read from the pager after the adapter refresh instead of being kept,
            // since the current item may have moved.
            index = vpContent.getCurrentItem();
            total = imageList.size();
            ctvTitle.changeTitle((index+1)+"/"+total);
        });

        imageDisplayAdapter = new ImageDisplayAdapter(imageList);
        vpContent.setAdapter(imageDisplayAdapter);
        // A limit equal to the list size keeps every page loaded, so swiping never has to rebuild
        // an image view.
        vpContent.setOffscreenPageLimit(imageList.size());
        vpContent.setCurrentItem(index);
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                // Uses the total field, which the delete handler updates, so the count stays right
                // after removals.
                ctvTitle.changeTitle((index+1)+"/"+total);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }


    private void  initView(){
        ctvTitle = (CommonTitleView) findViewById(R.id.ctv_title);
        vpContent = (ViewPager) findViewById(R.id.vp_content);
    }
}
