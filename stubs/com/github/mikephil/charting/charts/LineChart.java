// Stand-in for MPAndroidChart 3.1.0's LineChart (not the library): draws its data sets inside its
// axes, highlights the value under a tap or drag and reports it. It has no zoom and no animation.
// Sizes in dp.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends ViewGroup implements LineDataProvider {
    protected LineData mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT), mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Legend mLegend = new Legend();
    protected final Description mDescription = new Description();
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected Transformer mLeftAxisTransformer, mRightAxisTransformer;
    protected LineChartRenderer mRenderer;
    protected MarkerView mMarker;
    protected Highlight[] mIndicesToHighlight;
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    private String mNoDataText = "No chart data available.";
    /**
     * The grid background is drawn by default here, unlike MPAndroidChart, where it stays off
     * until setDrawGridBackground(true) is called.
     */
    private boolean mTouchEnabled = true, mDragEnabled = true, mDrawBorders, mDrawGridBackground = true, mDragging;
    private int mMaxVisibleCount = 100;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private GestureDetector mGestureDetector;
    private float mDownX, mDownY, mDensity;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mDensity = getResources().getDisplayMetrics().density;
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return true; }

            @Override public boolean onSingleTapUp(MotionEvent e) {
                mLastGesture = ChartGesture.SINGLE_TAP;
                if (mGestureListener != null) mGestureListener.onChartSingleTapped(e);
                highlightTouch(e.getX(), e.getY(), true);
                return true;
            }

            @Override public void onLongPress(MotionEvent e) {
                mLastGesture = ChartGesture.LONG_PRESS;
                if (mGestureListener != null) mGestureListener.onChartLongPressed(e);
            }

            @Override public boolean onDoubleTap(MotionEvent e) {
                mLastGesture = ChartGesture.DOUBLE_TAP;
                if (mGestureListener != null) mGestureListener.onChartDoubleTapped(e);
                return true;
            }

            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                mLastGesture = ChartGesture.FLING;
                if (mGestureListener != null) mGestureListener.onChartFling(e1, e2, vx, vy);
                return true;
            }
        });
    }

    public LineData getData() { return mData; }
    @Override public LineData getLineData() { return mData; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }
    public Description getDescription() { return mDescription; }

    @Override public YAxis getAxis(YAxis.AxisDependency axis) { return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight; }

    @Override public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setData(LineData data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** Works the axis ranges out again after the data changed. */
    public void notifyDataSetChanged() {
        calcMinMax();
        invalidate();
    }

    public void setMarker(MarkerView marker) { mMarker = marker; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void setOnChartGestureListener(OnChartGestureListener l) { mGestureListener = l; }
    public void setExtraLeftOffset(float dp) { mExtraLeft = dp; }
    public void setExtraTopOffset(float dp) { mExtraTop = dp; }
    public void setExtraRightOffset(float dp) { mExtraRight = dp; }
    public void setExtraBottomOffset(float dp) { mExtraBottom = dp; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setTouchEnabled(boolean b) { mTouchEnabled = b; }
    public void setDragEnabled(boolean b) { mDragEnabled = b; }
    public void setDrawBorders(boolean b) { mDrawBorders = b; }
    public void setDrawGridBackground(boolean b) { mDrawGridBackground = b; }
    /** Values are written next to the points only while the chart holds fewer entries than this. */
    public void setMaxVisibleValueCount(int count) { mMaxVisibleCount = count; }

    public void setHardwareAccelerationEnabled(boolean enabled) { setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null); }

    /** The whole x range is always shown (no zoom in this stand-in), so these have nothing to limit or switch. */
    public void setVisibleXRangeMinimum(float minXRange) { }
    public void setScaleEnabled(boolean b) { }
    public void setScaleYEnabled(boolean b) { }
    public void setPinchZoom(boolean b) { }
    public void setDoubleTapToZoomEnabled(boolean b) { }

    /**
     * Child views are never laid out here, unlike MPAndroidChart, whose Chart lays every child out
     * over the chart's full bounds.
     */
    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) { }

    private boolean hasEntries() {
        if (mData == null) return false;
        for (ILineDataSet s : mData.getDataSets()) if (!((LineDataSet) s).getValues().isEmpty()) return true;
        return false;
    }

    protected void calcMinMax() {
        if (!hasEntries()) return;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet s : mData.getDataSets()) {
            for (Entry e : ((LineDataSet) s).getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        mXAxis.calculate(xMin, xMax);
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);
    }

    private void usePaint(AxisBase axis) {
        mTextPaint.setTextSize(axis.getTextSize() * mDensity);
        mTextPaint.setColor(axis.getTextColor());
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) return 0f;
        usePaint(axis);
        float w = 0f;
        for (int i = 0; i < axis.mEntries.length; i++) w = Math.max(w, mTextPaint.measureText(axis.getFormattedLabel(i)));
        return w + axis.getXOffset() * mDensity;
    }

    private float textHeight(AxisBase axis) {
        usePaint(axis);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (!hasEntries()) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                mTextPaint.setTextSize(12 * mDensity);
                mTextPaint.setColor(Color.rgb(247, 189, 51));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                c.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        calcMinMax();
        float half = Math.max(mAxisLeft.isEnabled() ? textHeight(mAxisLeft) : 0f, mAxisRight.isEnabled() ? textHeight(mAxisRight) : 0f) / 2f;
        float xLabels = mXAxis.isEnabled() ? textHeight(mXAxis) + mXAxis.getYOffset() * mDensity : 0f;
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF r = mViewPortHandler.mContentRect;
        // The offsets leave room only for axis labels, because the legend and description are
        // never drawn here. MPAndroidChart draws both when they are enabled and reserves space for
        // the legend.
        r.set(mExtraLeft * mDensity + labelWidth(mAxisLeft), mExtraTop * mDensity + Math.max(half, bottom ? 0f : xLabels),
                getWidth() - mExtraRight * mDensity - labelWidth(mAxisRight), getHeight() - mExtraBottom * mDensity - Math.max(half, bottom ? xLabels : 0f));
        if (r.width() <= 0 || r.height() <= 0) return;
        mLeftAxisTransformer.setRanges(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(), mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
        mRightAxisTransformer.setRanges(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(), mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum());

        if (mDrawGridBackground) {
            mTextPaint.setColor(Color.rgb(240, 240, 240));
            c.drawRect(r, mTextPaint);
        }
        drawXAxis(c, r, bottom, true);
        drawYAxis(c, r, mAxisLeft, mLeftAxisTransformer, true);
        drawYAxis(c, r, mAxisRight, mRightAxisTransformer, true);
        mRenderer.drawData(c);
        drawValues(c);
        drawXAxis(c, r, bottom, false);
        drawYAxis(c, r, mAxisLeft, mLeftAxisTransformer, false);
        drawYAxis(c, r, mAxisRight, mRightAxisTransformer, false);
        if (mDrawBorders) {
            setLine(Color.BLACK, 1f, null);
            c.drawRect(r, mLinePaint);
        }
        if (mIndicesToHighlight != null) {
            mRenderer.drawHighlighted(c, mIndicesToHighlight);
            if (mMarker != null) {
                for (Highlight h : mIndicesToHighlight) {
                    ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
                    Entry e = set == null ? null : set.getEntryForXValue(h.getX(), h.getY());
                    if (e == null || !mViewPortHandler.isInBounds(h.getDrawX(), h.getDrawY())) continue;
                    mMarker.refreshContent(e, h);
                    mMarker.draw(c, h.getDrawX(), h.getDrawY());
                }
            }
        }
    }

    private void setLine(int color, float widthDp, float[] dash) {
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(widthDp * mDensity);
        mLinePaint.setPathEffect(dash == null ? null : new DashPathEffect(dash, 0));
    }

    /** grid: grid lines (under the data), else axis line and labels. */
    private void drawXAxis(Canvas c, RectF r, boolean bottom, boolean grid) {
        if (!mXAxis.isEnabled()) return;
        float[] entries = mXAxis.mEntries;
        if (grid) {
            if (!mXAxis.isDrawGridLinesEnabled()) return;
            // Grid lines use a fixed light grey at 1 dp here, whereas MPAndroidChart draws them
            // with the axis's own grid colour and line width.
            setLine(Color.rgb(224, 224, 224), 1f, mXAxis.getGridDash());
            for (float v : entries) {
                float x = (float) mLeftAxisTransformer.getPixelForValues(v, 0).x;
                c.drawLine(x, r.top, x, r.bottom, mLinePaint);
            }
            return;
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            setLine(mXAxis.getAxisLineColor(), 1f, null);
            float y = bottom ? r.bottom : r.top;
            c.drawLine(r.left, y, r.right, y, mLinePaint);
        }
        usePaint(mXAxis);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float y = bottom ? r.bottom + mXAxis.getYOffset() * mDensity - fm.ascent : r.top - mXAxis.getYOffset() * mDensity - fm.descent;
        for (int i = 0; i < entries.length; i++) {
            float x = (float) mLeftAxisTransformer.getPixelForValues(entries[i], 0).x;
            String label = mXAxis.getFormattedLabel(i);
            if (label == null) continue;
            // Every label is kept inside the view's width here, while MPAndroidChart moves only
            // the first and last labels.
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float hw = mTextPaint.measureText(label) / 2f;
                x = Math.max(hw, Math.min(x, getWidth() - hw));
            }
            c.drawText(label, x, y, mTextPaint);
        }
    }

    private void drawYAxis(Canvas c, RectF r, YAxis axis, Transformer t, boolean grid) {
        if (!axis.isEnabled()) return;
        boolean left = axis == mAxisLeft;
        if (grid) {
            if (axis.isDrawGridLinesEnabled()) {
                // The y grid uses the same fixed colour and width as the x grid, not the axis's
                // own grid settings as in MPAndroidChart.
                setLine(Color.rgb(224, 224, 224), 1f, axis.getGridDash());
                for (float v : axis.mEntries) {
                    float y = (float) t.getPixelForValues(0, v).y;
                    c.drawLine(r.left, y, r.right, y, mLinePaint);
                }
            }
            // Limit lines are drawn under the data and without labels, whereas MPAndroidChart by
            // default draws them over the data along with any label set on them.
            for (LimitLine l : axis.getLimitLines()) {
                setLine(l.getLineColor(), l.getLineWidth(), l.getDash());
                float y = (float) t.getPixelForValues(0, l.getLimit()).y;
                if (y >= r.top && y <= r.bottom) c.drawLine(r.left, y, r.right, y, mLinePaint);
            }
            return;
        }
        if (axis.isDrawAxisLineEnabled()) {
            setLine(axis.getAxisLineColor(), 1f, null);
            float x = left ? r.left : r.right;
            c.drawLine(x, r.top, x, r.bottom, mLinePaint);
        }
        usePaint(axis);
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? r.left - axis.getXOffset() * mDensity : r.right + axis.getXOffset() * mDensity;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (int i = 0; i < axis.mEntries.length; i++) {
            String label = axis.getFormattedLabel(i);
            if (label != null) c.drawText(label, x, (float) t.getPixelForValues(0, axis.mEntries[i]).y - (fm.ascent + fm.descent) / 2f, mTextPaint);
        }
    }

    private void drawValues(Canvas c) {
        int count = 0;
        for (ILineDataSet s : mData.getDataSets()) count += ((LineDataSet) s).getValues().size();
        mTextPaint.setTextSize(9 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (ILineDataSet s : mData.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            mTextPaint.setColor(set.mColor);
            for (Entry e : set.getValues()) {
                MPPointD p = getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY());
                float x = (float) p.x, y = (float) p.y;
                if (!mViewPortHandler.isInBounds(x, y)) continue;
                // Values are written with String.valueOf, in the line colour, at 9 dp.
                // MPAndroidChart instead uses the data set's value formatter, value text colour
                // and value text size.
                if (set.mDrawValues && count < mMaxVisibleCount) c.drawText(String.valueOf(e.getY()), x, y - 5 * mDensity, mTextPaint);
                Drawable icon = e.getIcon();
                if (set.mDrawIcons && icon != null) {
                    int ix = (int) (x + set.mIconsOffset.x * mDensity), iy = (int) (y + set.mIconsOffset.y * mDensity);
                    int w = icon.getIntrinsicWidth() / 2, h = icon.getIntrinsicHeight() / 2;
                    icon.setBounds(ix - w, iy - h, ix + w, iy + h);
                    icon.draw(c);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled || !hasEntries()) return false;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mLastGesture = ChartGesture.NONE;
            mDownX = ev.getX();
            mDownY = ev.getY();
            if (mGestureListener != null) mGestureListener.onChartGestureStart(ev, mLastGesture);
        }
        mGestureDetector.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_MOVE && mDragEnabled) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (!mDragging && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > slop) {
                mDragging = true;
                mLastGesture = ChartGesture.DRAG;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Each move during a drag highlights and reports again, even when the nearest entry is
            // the same. MPAndroidChart reports a drag highlight only when it differs from the
            // previous one.
            if (mDragging) highlightTouch(ev.getX(), ev.getY(), false);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            if (mGestureListener != null) mGestureListener.onChartGestureEnd(ev, mLastGesture);
        }
        return true;
    }

    /** Highlights the entry nearest to the touch; a tap on the highlighted entry clears it. */
    private void highlightTouch(float px, float py, boolean toggle) {
        Highlight best = null;
        Entry bestEntry = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) continue;
            Transformer t = getTransformer(set.getAxisDependency());
            Entry e = set.getEntryForXValue(t.getXValueForPixel(px), Float.NaN);
            if (e == null) continue;
            MPPointD p = t.getPixelForValues(e.getX(), e.getY());
            double d = Math.hypot(p.x - px, p.y - py);
            // The nearest entry is chosen however far it is from the touch, whereas MPAndroidChart
            // ignores entries beyond the chart's maximum highlight distance, which is 500 dp by
            // default.
            if (d < bestDist) {
                bestDist = d;
                best = new Highlight(e.getX(), e.getY(), i);
                bestEntry = e;
            }
        }
        if (toggle && best != null && mIndicesToHighlight != null && mIndicesToHighlight.length == 1
                && mIndicesToHighlight[0].getX() == best.getX() && mIndicesToHighlight[0].getDataSetIndex() == best.getDataSetIndex()) {
            best = null;
        }
        mIndicesToHighlight = best == null ? null : new Highlight[]{best};
        if (mSelectionListener != null) {
            if (best == null) mSelectionListener.onNothingSelected(); else mSelectionListener.onValueSelected(bestEntry, best);
        }
        invalidate();
    }
}
