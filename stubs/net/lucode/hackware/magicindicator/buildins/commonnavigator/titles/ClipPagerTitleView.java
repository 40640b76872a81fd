// Stand-in for MagicIndicator 1.7.0 (net.lucode.hackware.magicindicator), not the library: a title
// drawn in the text colour, with the part scrolled in drawn over in the clip colour.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ClipPagerTitleView extends View implements IPagerTitleView {
    private String mText = "";
    private int mTextColor = Color.BLACK, mClipColor = Color.BLACK;
    private float mClip;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipPagerTitleView(Context context) {
        super(context);
        mPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
    }

    public void setText(String text) { mText = text == null ? "" : text; requestLayout(); }
    public void setTextColor(int color) { mTextColor = color; invalidate(); }
    public void setClipColor(int color) { mClipColor = color; invalidate(); }
    /** Size in px. */
    public void setTextSize(float px) { mPaint.setTextSize(px); requestLayout(); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        setMeasuredDimension(resolveSize((int) mPaint.measureText(mText) + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize((int) (fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float x = (getWidth() - mPaint.measureText(mText)) / 2f, y = (getHeight() - fm.ascent - fm.descent) / 2f;
        mPaint.setColor(mTextColor);
        canvas.drawText(mText, x, y, mPaint);
        canvas.save();
        // The clip always grows from the view's left edge and leftToRight is ignored, unlike
        // MagicIndicator, where the clipped part grows from the side the page scrolls in from.
        canvas.clipRect(0, 0, getWidth() * mClip, getHeight());
        mPaint.setColor(mClipColor);
        canvas.drawText(mText, x, y, mPaint);
        canvas.restore();
    }

    private void clip(float c) { mClip = c; invalidate(); }

    @Override public void onSelected(int index, int totalCount) { clip(1f); }
    @Override public void onDeselected(int index, int totalCount) { clip(0f); }
    @Override public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) { clip(1f - leavePercent); }
    @Override public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) { clip(enterPercent); }
}
