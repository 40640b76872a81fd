/*
 * Presents a two-tab share screen for one motion record: a picture tab and a watermark tab, both
 * given the same motionId. ViewPagerHelper binds a MagicIndicator title bar to a ViewPager, so
 * swiping moves the indicator and tapping a title switches pages. Both fragments are kept
 * instantiated. A storage grant from BaseActivity is passed on to whichever fragment reports
 * itself visible.
 */
package com.belrerio.mema;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belrerio.mema.adapter.ShareRecordPicAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.ScaleTransitionPagerTitleView;
import com.belrerio.mema.ui.record.SharePicFragment;
import com.belrerio.mema.ui.record.ShareWaterFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class ShareRecordPicActivity extends BaseActivity {
    private LinearLayout llCommonBack;
    private ImageView ivBack;
    private MagicIndicator magicIndicator;
    private ViewPager vpContent;
    private SharePicFragment sharePicFragment;
    private ShareWaterFragment shareWaterFragment;
    private long motionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_record_pic);
        // Read before the fragments are built; it is 0 when the extra is absent.
        motionId = getIntent().getLongExtra("motionId", 0);
        initView();

        sharePicFragment = new SharePicFragment();
        shareWaterFragment = new ShareWaterFragment();
        llCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Title order must match mFragmentList order, because tapping title i selects page i.
        List<String> mTitleDataList = new ArrayList<>();
        mTitleDataList.add(getResString(R.string.share_pic));
        mTitleDataList.add(getResString(R.string.share_water));

        CommonNavigator commonNavigator = new CommonNavigator(ShareRecordPicActivity.this);
        // Adjust mode spreads the two titles across the full width of the indicator.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_70));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.white));
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                // index is captured per title, so each tap jumps to that title's page.
                simplePagerTitleView.setOnClickListener(view -> vpContent.setCurrentItem(index));
                // With no ellipsis and multi-line text allowed, a long translated title wraps
                // instead of being cut off.
                simplePagerTitleView.setEllipsize(null);
                simplePagerTitleView.setSingleLine(false);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                simplePagerTitleView.setPadding(0, 0, 0, 0);
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at a fixed 13dp width instead of the title's
                // width, with 3dp rounded ends, offset 4dp on the Y axis.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(dipToPx(13));
                indicator.setColors(getResColor(R.color.white));
                indicator.setRoundRadius(dipToPx(3));
                indicator.setYOffset(dipToPx(4));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);


        List<Fragment> mFragmentList = new ArrayList<>();
        // Both fragments get motionId before the adapter is attached and the pager creates their
        // views.
        sharePicFragment.setMotionId(motionId);
        shareWaterFragment.setMotionId(motionId);
        mFragmentList.add(sharePicFragment);
        mFragmentList.add(shareWaterFragment);

        ShareRecordPicAdapter mAnalyseAdapter = new ShareRecordPicAdapter(getSupportFragmentManager(), mFragmentList);
        vpContent.setAdapter(mAnalyseAdapter);
        // The offscreen limit equals the page count of 2, so showing one tab does not tear down
        // the other.
        vpContent.setOffscreenPageLimit(mFragmentList.size());
        ViewPagerHelper.bind(magicIndicator, vpContent);

        setApplyNavigationBars();
    }

    @Override
    public void onGetStorageSuccess() {
        super.onGetStorageSuccess();
        // Each fragment is asked separately, and whichever reports itself visible receives the
        // grant.
        if (sharePicFragment.isFragmentVisible()) {
            sharePicFragment.onGetStorageSuccess();
        }
        if (shareWaterFragment.isFragmentVisible()) {
            shareWaterFragment.onGetStorageSuccess();
        }
    }

    private void initView() {
        llCommonBack = findViewById(R.id.ll_common_back);
        ivBack = findViewById(R.id.iv_back);
        magicIndicator = findViewById(R.id.magic_indicator);
        vpContent = findViewById(R.id.vp_content);
    }
}
