// Stand-in for MagicIndicator 1.7.0 (net.lucode.hackware.magicindicator), not the library: a
// (rounded) line under the current title that slides with the pager. Sizes in px.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the title, the title's text, or has the set width. */
    public static final int MODE_MATCH_EDGE = 0, MODE_WRAP_CONTENT = 1, MODE_EXACTLY = 2;

    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight, mLineWidth, mRoundRadius, mXOffset, mYOffset;
    private Integer[] mColors;
    private List<PositionData> mPositions;
    private int mPosition;
    private float mOffset;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mLineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) { mMode = mode; }
    public void setLineHeight(float px) { mLineHeight = px; }
    public void setLineWidth(float px) { mLineWidth = px; }
    public void setRoundRadius(float px) { mRoundRadius = px; }
    /** Colours by page index, repeating. */
    public void setColors(Integer... colors) { mColors = colors; }
    public void setXOffset(float px) { mXOffset = px; }
    public void setYOffset(float px) { mYOffset = px; }

    @Override public void onPositionDataProvide(List<PositionData> dataList) { mPositions = dataList; }

    private float left(PositionData d) {
        return mMode == MODE_EXACTLY ? d.mLeft + (d.width() - mLineWidth) / 2f : (mMode == MODE_WRAP_CONTENT ? d.mContentLeft : d.mLeft) + mXOffset;
    }

    private float right(PositionData d) {
        return mMode == MODE_EXACTLY ? d.mLeft + (d.width() + mLineWidth) / 2f : (mMode == MODE_WRAP_CONTENT ? d.mContentRight : d.mRight) - mXOffset;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override public void onPageSelected(int position) { }

    @Override public void onPageScrollStateChanged(int state) { }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPositions == null || mPositions.isEmpty()) return;
        PositionData a = mPositions.get(Math.max(0, Math.min(mPosition, mPositions.size() - 1)));
        PositionData b = mPositions.get(Math.max(0, Math.min(mPosition + 1, mPositions.size() - 1)));
        mRect.set(left(a) + (left(b) - left(a)) * mOffset, getHeight() - mLineHeight - mYOffset,
                right(a) + (right(b) - right(a)) * mOffset, getHeight() - mYOffset);
        // This stub switches to the next page's colour once the offset reaches half, while the
        // library blends the two colours in step with the offset.
        if (mColors != null && mColors.length > 0) mPaint.setColor(mColors[(mOffset < 0.5f ? mPosition : mPosition + 1) % mColors.length]);
        canvas.drawRoundRect(mRect, mRoundRadius, mRoundRadius, mPaint);
    }
}
