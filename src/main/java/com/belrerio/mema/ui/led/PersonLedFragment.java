/*
 * Hosts two pages in a ViewPager2: MyLedImageFragment at index 0 and MyCollectLedImageFragment at
 * index 1, chosen by two text tabs. mac and productNo set on this fragment are copied to both
 * pages when it first becomes visible, so the setters must be called before that. Swiping is
 * turned off, so onClick is the only way to change page.
 */
package com.belrerio.mema.ui.led;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belrerio.mema.R;
import com.belrerio.mema.adapter.LedImagePagerAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.MediumBoldTextView;

import java.util.ArrayList;
import java.util.List;

public class PersonLedFragment extends BaseFragment implements View.OnClickListener {

    private MediumBoldTextView tvMyMake;
    private MediumBoldTextView tvMyCollect;
    private ViewPager2 vpContent;
    private String mac;
    private String productNo;
    private LedImagePagerAdapter ledImagePagerAdapter;
    private MyLedImageFragment myLedImageFragment;
    private MyCollectLedImageFragment myCollectLedImageFragment;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_person_led, container, false);
        initView(view);
        return view;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    /**
     * Both pages get mac and productNo before the adapter is attached, because MyLedImageFragment
     * reads productNo in its own first-visible setup.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        tvMyMake.setOnClickListener(this);
        tvMyCollect.setOnClickListener(this);
        myLedImageFragment = new MyLedImageFragment();
        myCollectLedImageFragment = new MyCollectLedImageFragment();
        myLedImageFragment.setMac(mac);
        myLedImageFragment.setProductNo(productNo);
        myCollectLedImageFragment.setMac(mac);
        myCollectLedImageFragment.setProductNo(productNo);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(myLedImageFragment);
        fragments.add(myCollectLedImageFragment);
        ledImagePagerAdapter = new LedImagePagerAdapter(this, fragments);
        vpContent.setAdapter(ledImagePagerAdapter);
        // An offscreen limit equal to the page count keeps both pages alive once created, so
        // switching tabs does not rebuild them.
        vpContent.setOffscreenPageLimit(fragments.size());
        vpContent.setUserInputEnabled(false);
    }

    private void initView(View view) {
        tvMyMake = view.findViewById(R.id.tv_my_make);
        tvMyCollect = view.findViewById(R.id.tv_my_collect);
        vpContent = view.findViewById(R.id.vp_content);
    }

    /**
     * Gives the tapped tab main_color text and the shape_white_20 background, resets the other
     * tab's colour and clears its background with resource 0, then moves the pager. Indexes 0 and
     * 1 must match the order in which the pages were added to the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_my_collect:
                tvMyCollect.setTextColor(getResColor(R.color.main_color));
                tvMyCollect.setBackgroundResource(R.drawable.shape_white_20);
                tvMyMake.setTextColor(getResColor(R.color.color_656881));
                tvMyMake.setBackgroundResource(0);
                vpContent.setCurrentItem(1);
                break;
            case R.id.tv_my_make:
                tvMyMake.setTextColor(getResColor(R.color.main_color));
                tvMyMake.setBackgroundResource(R.drawable.shape_white_20);
                tvMyCollect.setTextColor(getResColor(R.color.color_656881));
                tvMyCollect.setBackgroundResource(0);
                vpContent.setCurrentItem(0);
                break;
            default:
                break;
        }
    }
}
