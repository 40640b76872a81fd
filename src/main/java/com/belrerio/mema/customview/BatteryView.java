/*
 * Draws a battery icon for a 0–100 charge level. It has a rounded outline, a terminal nub on the
 * right, and either one proportional bar or up to five equal segments. setPower picks the mode and
 * level and requests a redraw, and onMeasure caches the size that onDraw lays out from. setL2Style
 * changes only the colour thresholds of the single-bar mode.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrerio.mema.R;
import com.belrerio.mema.utils.AppUtils;

public class BatteryView extends View {

    private int mPower = 100;//能量

    private final Paint paint;
    private final RectF outlineRect;
    private final RectF nubRect;
    private final RectF fillRect;
    private final int border;
    private final int margin;
    /**
     * Nub corner radii in Path.addRoundRect order (x,y pairs from top-left, going clockwise): only
     * the right corners round by 4 px, so the left edge meets the outline square.
     */
    private final float[] outerR = {0, 0, 4, 4, 4, 4, 0, 0};
    private final float radius;
    private final Path path;

    private boolean isL2Style;//是否是L2的车灯样式

    private int style = 0;//0表示一段，1表示五段

    private int width, height;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        paint = new Paint();
        outlineRect = new RectF();
        nubRect = new RectF();
        fillRect = new RectF();
        path = new Path();
        border = AppUtils.dipToPx(context, 1.5f);

        margin = AppUtils.dipToPx(context, 0.5f);

        radius = AppUtils.dipToPx(context, 1.5f);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        //设置基准的画笔样式
        paint.setAntiAlias(true);
        // Reset on each draw because the paint still holds the last fill colour; the outline and
        // nub are black, or red at level 0.
        paint.setColor(Color.BLACK);

        // At 200 px wide the nub takes 10 px, leaving 190 px for the body.
        float nubWidth = width / 20.0f;//电池顶部的区域
        if (mPower == 0) {
            paint.setColor(getResources().getColor(R.color.delete_red));//红色
        }
        //绘制边框
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        outlineRect.set(border / 2.0f, border / 2.0f, width - nubWidth
                - border / 2.0f, height - border / 2.0f);
        canvas.drawRoundRect(outlineRect, radius, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        // Starts at the outline stroke's centre line so the nub and the body join, and covers the
        // middle 40% of the height.
        nubRect.set(width - nubWidth - border / 2.0f, height * 0.3f,
                width, height * 0.7f);//顶部区域
        path.reset();
        path.addRoundRect(nubRect, outerR, Path.Direction.CW);
        canvas.drawPath(path, paint);

        //第一个结构的电量
        if (style == 0) {
            //当剩余电量最低时，设置红色
            if (mPower > 0) {
                // L2 thresholds: up to 20 is red, up to 50 is yellow, and above that is the theme
                // colour.
                if (isL2Style) {
                    if (mPower <= 20)
                        paint.setColor(getResources().getColor(R.color.delete_red));//红色
                    else if (mPower <= 50) {
                        paint.setColor(getResources().getColor(R.color.yellow_color));//黄色
                    } else {
                        paint.setColor(getResources().getColor(R.color.main_color));//主题色
                    }
                    // Measured from the view's left edge: width 200, nub 10, border 3, margin 1
                    // and level 50 give (200 - 10 - 3 - 1) * 50 / 100 = 93, drawn from x = 4.
                    float right = (width - nubWidth -
                            border - margin) * mPower / 100.0f;
                    fillRect.set(border + margin, border + margin,
                            right, height - border - margin);
                    canvas.drawRoundRect(fillRect, radius, radius, paint);
                } else {
                    if (mPower <= 15) {
                        paint.setColor(getResources().getColor(R.color.delete_red));//红色
                    } else if (mPower <= 30) {
                        paint.setColor(getResources().getColor(R.color.orange_6600));//橙色
                    } else {
                        paint.setColor(getResources().getColor(R.color.black_3));//灰色
                    }
                    float right = (width - nubWidth -
                            border - margin) * mPower / 100.0f;
                    fillRect.set(border + margin, border + margin,
                            right, height - border - margin);
                    canvas.drawRoundRect(fillRect, radius, radius, paint);
                }
                //小于15全部充电红色
                //大于15 但小于30，颜色全部橙色
                // 其他都是灰色

            }
        } else {
            //第二种UI的五个逐渐提升的电量柱子

            int secondPowerNum = 5;//五段式进度
            // Level to segments: 0 gives none, 1–10 one red, 11–36 two orange, up to 60 three,
            // 61–85 four, and otherwise five; for example, 40 gives three grey segments.
            if (mPower == 0) {
                secondPowerNum = 0;
            } else if (mPower >= 1 && mPower <= 10) {
                secondPowerNum = 1;
                paint.setColor(getResources().getColor(R.color.delete_red));//红色

            } else if (mPower >= 11 && mPower <= 36) {
                secondPowerNum = 2;
                paint.setColor(getResources().getColor(R.color.orange_6600));//橙色

            } else if (mPower >= 36 && mPower <= 60) {
                secondPowerNum = 3;
                paint.setColor(getResources().getColor(R.color.black_3));//灰色

            } else if (mPower >= 61 && mPower <= 85) {
                secondPowerNum = 4;
                paint.setColor(getResources().getColor(R.color.black_3));//灰色
            } else {
                paint.setColor(getResources().getColor(R.color.black_3));//灰色
            }

            float left, right;
            // The body width, minus border and margin on both ends, is split in five: with the
            // numbers above, (200 - 10 - 8) / 5 = 36.4.
            float powerWidth = (width - nubWidth -
                    border - margin - (border + margin)) / 5;//去掉最左和最右部的边框

            for (int i = 0; i < secondPowerNum; i++) {
                // The 1 px and 2 px trims leave 3 px between segments; with the numbers above,
                // segment 0 spans 5 to 38.4.
                left = border + margin + powerWidth * (i) + 1;
                right = border + margin + powerWidth * (i + 1) - 2;
                fillRect.set(left, border + margin,
                        right, height - border - margin);
                canvas.drawRoundRect(fillRect, radius, radius, paint);
            }
        }


    }

    //设置电量
    public void setPower(int power) {
        // A value of 110 or above selects segments and carries the level as an offset, so 150
        // means level 40; lower values are the single-bar level.
        if (power >= 110) {
            this.style = 1;//第二种样式
            this.mPower = power - 110;
        } else {
            this.style = 0;
            this.mPower = power;
        }
        // postInvalidate can be called from any thread.
        postInvalidate();
    }

    //设置是否使用L2车灯样式
    public void setL2Style(boolean l2Style) {
        // No redraw is requested here; the new thresholds apply on the next draw.
        isL2Style = l2Style;
    }
}
