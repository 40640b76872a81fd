/*
 * Draws a pill-shaped outline and animates a filled bar inside it from the left inset to the right
 * inset over duration, then notifies a CallBack. The view must be measured before start, because
 * start reads mWidth to size the animation. Each animator frame stores the bar's right edge in
 * process and redraws. stop resets the bar and detaches the animator, so no further frames or
 * completion callback follow.
 */
package com.belrerio.mema.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.belrerio.mema.R;

/**
 * 横向,线性进度
 */
public class HorizontalProgressView extends View {

    private Paint mPaint, mPaintRoundRect;
    //rect角度
    private int round;
    //进度
    private float process;
    //真实view的宽高
    private int mWidth, mHeight;
    //存进度步长animation value
    private int allLength;
    /**
     * Inset in px around the outline; the bar's left edge sits at padding + strokeWidth.
     */
    private int padding = 5;
    /**
     * Used as the paints' stroke width in init and as an extra inset; setStrokeWidth only changes
     * the inset, because the paints keep the width set in init.
     */
    private int strokeWidth = 8;
    private long duration = 500;
    private ValueAnimator valueAnimator;
    private RectF bgRectF, rectProgress;
    private CallBack callBack;

    public HorizontalProgressView(Context context) {
        this(context, null);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaintRoundRect = new Paint();
        mPaintRoundRect.setColor(getResources().getColor(R.color.white));
        mPaintRoundRect.setAntiAlias(true);
        mPaintRoundRect.setStyle(Paint.Style.STROKE);
        mPaintRoundRect.setStrokeWidth(strokeWidth);

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.main_color));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(strokeWidth);
        bgRectF = new RectF();
        rectProgress = new RectF();
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width follows the parent's size for EXACTLY and AT_MOST; UNSPECIFIED gives 0, which
        // leaves no room for a bar.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            mWidth = widthSize;
        } else {
            mWidth = 0;
        }
        // A wrap_content or unspecified height falls back to 20dp; the corner radius is half the
        // height, so the ends are semicircles.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            mHeight = defaultHeight();
        } else {
            mHeight = heightSize;
        }
        round = mHeight / 2;
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
    }

    //背景圆角框
    private void drawBackground(Canvas canvas) {
        bgRectF.set(padding + strokeWidth, padding, mWidth - padding - strokeWidth, mHeight - padding);
        canvas.drawRoundRect(bgRectF, round, round, mPaintRoundRect);
    }

    private void drawProgress(Canvas canvas) {
        if (process != 0) {
            // process is an absolute right-edge x in px, not a fraction; at 0 nothing is drawn.
            rectProgress.set(padding + strokeWidth, padding + strokeWidth, process, mHeight - padding - strokeWidth);
            canvas.drawRoundRect(rectProgress, round, round, mPaint);
        }
    }

    public void start() {
        process = 0;
        invalidate();
        // End value of the animation; e.g. width 600 with the defaults gives 600 − 5 − 8 = 587,
        // which matches the outline's right inset.
        allLength = mWidth - padding - strokeWidth;
        //借用animation，获取一组步长值，每invalidate一次增加一次步长
        Log.e("HorizontalProgressView", "allLength==" + allLength);
        valueAnimator = ValueAnimator.ofInt(0, allLength);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            process = (Integer) animation.getAnimatedValue();
            invalidate();
            // With a linear interpolator the last frame reaches allLength exactly, so the callback
            // fires on that frame.
            if (process >= allLength) {
                if (callBack != null) {
                    callBack.onComplete();
                }
            }
        });
        valueAnimator.start();
    }

    //默认wrap_content的高度
    private int defaultHeight() {
        // 20dp converted to px and rounded; e.g. density 3 gives 60.5, which is truncated to 60.
        return (int) (getContext().getResources().getDisplayMetrics().density * 20 + 0.5f);
    }

    public void stop() {
        process = 0;
        invalidate();
        if (valueAnimator != null) {
            // Listeners are removed before cancel, so no further update, and hence no onComplete,
            // runs after stop.
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.cancel();
        }
    }

    public interface CallBack {
        void onComplete();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

}
