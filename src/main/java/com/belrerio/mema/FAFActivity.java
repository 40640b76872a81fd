/*
 * Shows the following and fans lists of one user as two pages in a ViewPager2 with a
 * MagicIndicator tab strip. The title list and the fragment list share one order, index 0 for
 * following and 1 for fans. Tab clicks move the pager, and the pager callback forwards scroll and
 * selection events to the indicator, so the two stay in step either way. The intent's "userId"
 * goes to both fragments and "index" picks the first page. The header's back button finishes and
 * its right button opens AddFollowActivity.
 */
package com.belrerio.mema;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.belrerio.mema.adapter.FAFAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.ui.FansFragment;
import com.belrerio.mema.ui.FollowFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class FAFActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llCommonBack;
    private ImageView ivBack;
    private RelativeLayout rlCommonRight;
    private ImageView ivCommonRight;
    private MagicIndicator magicIndicator;
    private ViewPager2 vpContent;
    private LinearLayout ctvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faf);
        initView();
        // 0 when the extra is absent; both fragments receive the same id.
        long userId = getIntent().getLongExtra("userId", 0);

        // Initial page, for example 1 opens on the fans list.
        int index = getIntent().getIntExtra("index", 0);

        List<String> mTitleDataList = new ArrayList<>();
        mTitleDataList.add(getResString(R.string.following));
        mTitleDataList.add(getResString(R.string.fans));
        CommonNavigator indicator = new CommonNavigator(this);
        // Adjust mode spreads the two titles across the full indicator width.
        indicator.setAdjustMode(true);
        indicator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.black_6));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.black));
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                simplePagerTitleView.setOnClickListener(v -> vpContent.setCurrentItem(index));
                // No ellipsis and multi-line text, so long localized titles wrap instead of being
                // cut.
                simplePagerTitleView.setEllipsize(null);
                simplePagerTitleView.setSingleLine(false);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                simplePagerTitleView.setPadding(0, 0, 0, 0);
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a line of the fixed 13dp width rather than the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(dipToPx(13));
                indicator.setColors(getResColor(R.color.main_color));
                indicator.setRoundRadius(dipToPx(3));
                indicator.setYOffset(dipToPx(4));
                return indicator;
            }
        });
        magicIndicator.setNavigator(indicator);

        List<Fragment> fragmentList = new ArrayList<>();

        FollowFragment followFragment = new FollowFragment();
        FansFragment fansFragment = new FansFragment();

        followFragment.setUserId(userId);
        fansFragment.setUserId(userId);

        fragmentList.add(followFragment);
        fragmentList.add(fansFragment);

        FAFAdapter fafAdapter = new FAFAdapter(this, fragmentList);
        vpContent.setAdapter(fafAdapter);
        // The limit equals the page count, 2, so both fragments stay created beside the shown one.
        vpContent.setOffscreenPageLimit(fragmentList.size());
        // Without this forwarding, swiping the pager would not move the indicator's highlight.
        vpContent.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // Jumps without animation, after the callback is registered so the indicator also shows
        // the initial page as selected.
        vpContent.setCurrentItem(index, false);

        // Both header buttons are handled in onClick.
        llCommonBack.setOnClickListener(this);
        rlCommonRight.setOnClickListener(this);
        // Insets go to the header layout found under ctv_title.
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }

    private void initView() {
        llCommonBack = findViewById(R.id.ll_common_back);
        ivBack = findViewById(R.id.iv_back);
        rlCommonRight = findViewById(R.id.rl_common_right);
        ivCommonRight = findViewById(R.id.iv_common_right);
        magicIndicator = findViewById(R.id.magic_indicator);
        vpContent = findViewById(R.id.vp_content);
        ctvTitle = findViewById(R.id.ctv_title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_common_back) {
            finish();
        } else if (id == R.id.rl_common_right) {
            jumpPage(AddFollowActivity.class);
        }
    }
}
