// Stand-in for MagicIndicator 1.7.0 (net.lucode.hackware.magicindicator), not the library: a row of
// the adapter's titles with its indicator on top. In adjust mode the titles share the width;
// otherwise the row scrolls and keeps the selected title in view.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private LinearLayout mTitles;
    private HorizontalScrollView mScroll;
    private IPagerIndicator mIndicator;
    private final List<PositionData> mPositions = new ArrayList<>();
    private int mCurrent;
    private float mOffset;

    public CommonNavigator(Context context) { super(context); }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        if (getParent() != null) build();
    }

    public void setAdjustMode(boolean adjust) { mAdjustMode = adjust; }

    @Override public void onAttachToMagicIndicator() { build(); }

    @Override public void onDetachFromMagicIndicator() { }

    @Override public void notifyDataSetChanged() { build(); }

    private void build() {
        removeAllViews();
        mScroll = new HorizontalScrollView(getContext());
        mScroll.setHorizontalScrollBarEnabled(false);
        mScroll.setFillViewport(mAdjustMode);
        addView(mScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        FrameLayout content = new FrameLayout(getContext());
        mScroll.addView(content, new LayoutParams(mAdjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTitles = new LinearLayout(getContext());
        content.addView(mTitles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int n = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < n; i++) {
            Object title = mAdapter.getTitleView(getContext(), i);
            if (!(title instanceof View)) continue;
            // Every title gets weight 1 in adjust mode here, while the library asks the adapter's
            // getTitleWeight for each title's share of the width.
            LinearLayout.LayoutParams lp = mAdjustMode ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTitles.addView((View) title, lp);
        }
        mIndicator = mAdapter == null ? null : mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) content.addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitles.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> providePositions());
        mCurrent = Math.max(0, Math.min(mCurrent, n - 1));
        onPageSelected(mCurrent);
        onPageScrolled(mCurrent, 0f, 0);
    }

    private void providePositions() {
        mPositions.clear();
        for (int i = 0; i < mTitles.getChildCount(); i++) {
            View v = mTitles.getChildAt(i);
            PositionData d = new PositionData();
            d.mLeft = v.getLeft();
            d.mTop = v.getTop();
            d.mRight = v.getRight();
            d.mBottom = v.getBottom();
            // This stub takes a TextView's measured text width, centred in the title, as the
            // content span; the library asks titles that implement IMeasurablePagerTitleView for
            // their content bounds, and otherwise uses the title's full bounds.
            int text = v instanceof TextView ? (int) Math.min(v.getWidth(), ((TextView) v).getPaint().measureText(((TextView) v).getText().toString())) : v.getWidth();
            d.mContentLeft = d.mLeft + (v.getWidth() - text) / 2;
            d.mContentRight = d.mContentLeft + text;
            mPositions.add(d);
        }
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mPositions);
            mIndicator.onPageScrolled(mCurrent, mOffset, 0);
        }
        scrollToCurrent();
    }

    private void scrollToCurrent() {
        if (mAdjustMode || mCurrent >= mPositions.size()) return;
        PositionData d = mPositions.get(mCurrent);
        mScroll.smoothScrollTo((d.mLeft + d.mRight - mScroll.getWidth()) / 2, 0);
    }

    private IPagerTitleView title(int i) { return (IPagerTitleView) mTitles.getChildAt(i); }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTitles == null) return;
        mCurrent = position;
        mOffset = positionOffset;
        int n = mTitles.getChildCount();
        for (int i = 0; i < n; i++) {
            // Here leftToRight is always true; the library passes the actual scroll direction to
            // onLeave and onEnter.
            if (i == position) title(i).onLeave(i, n, positionOffset, true);
            else if (i == position + 1) title(i).onEnter(i, n, positionOffset, true);
            else title(i).onLeave(i, n, 1f, true);
        }
        if (mIndicator != null) mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (mTitles == null) return;
        mCurrent = position;
        int n = mTitles.getChildCount();
        for (int i = 0; i < n; i++) {
            if (i == position) title(i).onSelected(i, n); else title(i).onDeselected(i, n);
        }
        if (mIndicator != null) mIndicator.onPageSelected(position);
        scrollToCurrent();
    }

    @Override
    public void onPageScrollStateChanged(int state) { if (mIndicator != null) mIndicator.onPageScrollStateChanged(state); }
}
