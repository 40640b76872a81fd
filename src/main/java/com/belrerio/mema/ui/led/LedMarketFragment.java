/*
 * Builds the LED image market screen: a tab strip with recommend and newest titles above a
 * ViewPager2 that holds one image list fragment per tab, plus a search row. After setMac and
 * setProductNo, the first-visible hook builds the titles and indicator, passes mac and productNo
 * to both child fragments, and hands the fragments to the pager adapter. Title taps move the
 * pager, and a pager callback forwards scroll and selection back to the MagicIndicator so the
 * strip follows the page. Tapping the search row opens LedImageSearchActivity with the same mac
 * and productNo.
 */
package com.belrerio.mema.ui.led;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belrerio.mema.LedImageSearchActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.adapter.LedImagePagerAdapter;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class LedMarketFragment extends BaseFragment {
    private RelativeLayout viewSearch;

    private MediumBoldTextView etSearch;
    private ImageView ivSearch;
    private MediumBoldTextView tvSearch;
    private LinearLayout viewIndicator;
    private MagicIndicator magicIndicator;
    private ViewPager2 vpContent;

    /**
     * Both must be set before the first-visible hook, which copies them into the child fragments.
     * The search click, by contrast, reads the fields at tap time.
     */
    private String productNo;
    private String mac;

    private LedImagePagerAdapter ledImagePagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fm_led_market, container, false);
        initView(inflate);
        return inflate;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Title order must match the fragment list below, because a title's index is also the
        // pager item it selects: index 0 is recommend and index 1 is newest.
        List<String> mDataList = new ArrayList<String>();
        mDataList.add(getResString(R.string.recommend));
        mDataList.add(getResString(R.string.newest));
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                // Each title is drawn in color_5C6169 and switches to main_color when selected.
                // Clicking a title calls setCurrentItem with that title's index.
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.color_5C6169));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.main_color));
                colorTransitionPagerTitleView.setText(mDataList.get(index));
                colorTransitionPagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                colorTransitionPagerTitleView.setOnClickListener(view -> {
                    vpContent.setCurrentItem(index);
                });
                // With no ellipsis and multi-line text, a long title wraps instead of being cut
                // off.
                colorTransitionPagerTitleView.setEllipsize(null);
                colorTransitionPagerTitleView.setSingleLine(false);
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at a fixed 13dp width instead of following the title
                // width. The line has 3dp rounded corners and is offset by 4dp.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(dipToPx(13));
                indicator.setColors(getResColor(R.color.main_color));
                indicator.setRoundRadius(dipToPx(3));
                indicator.setYOffset(dipToPx(4));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);

        RecommendLedImageFragment recommendLedImageFragment = new RecommendLedImageFragment();
        NewestLedImageFragment newestLedImageFragment = new NewestLedImageFragment();
        recommendLedImageFragment.setMac(mac);
        recommendLedImageFragment.setProductNo(productNo);
        newestLedImageFragment.setMac(mac);
        newestLedImageFragment.setProductNo(productNo);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(recommendLedImageFragment);
        fragments.add(newestLedImageFragment);
        ledImagePagerAdapter = new LedImagePagerAdapter(this, fragments);
        vpContent.setAdapter(ledImagePagerAdapter);

        // With two pages, a limit of fragments.size(), here 2, keeps both fragments alive, so
        // switching tabs does not recreate the other list.
        vpContent.setOffscreenPageLimit(fragments.size());

        // Swiping is turned off, so pages change only through title taps.
        vpContent.setUserInputEnabled(false);

        // The indicator is not bound to the pager, so every scroll, selection and scroll-state
        // change is forwarded by hand. Without this callback the line and the title colors would
        // not follow the page.
        vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                magicIndicator.onPageScrollStateChanged(state);
            }
        });

        viewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mac and productNo are read at tap time and passed as the "mac" and "productNo"
                // extras.
                Intent intent = new Intent(getContext(), LedImageSearchActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productNo", productNo);
                startActivity(intent);
            }
        });
    }


    /**
     * This runs in onCreateView, before the first-visible hook uses magicIndicator, vpContent and
     * viewSearch.
     */
    private void initView(View inflate) {
        viewSearch = (RelativeLayout) inflate.findViewById(R.id.view_search);
        etSearch = (MediumBoldTextView) inflate.findViewById(R.id.et_search);
        ivSearch = (ImageView) inflate.findViewById(R.id.iv_search);
        tvSearch = (MediumBoldTextView) inflate.findViewById(R.id.tv_search);
        viewIndicator = (LinearLayout) inflate.findViewById(R.id.view_indicator);
        magicIndicator = (MagicIndicator) inflate.findViewById(R.id.magic_indicator);
        vpContent = (ViewPager2) inflate.findViewById(R.id.vp_content);
    }

}
