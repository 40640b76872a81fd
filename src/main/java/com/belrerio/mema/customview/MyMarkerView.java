/*
 * A chart marker that writes the highlighted entry into one text view, choosing the text from mode
 * flags and boundary values set through the setters before the chart shows it. refreshContent
 * checks balance mode first, then speed, then core temperature, and otherwise uses the default
 * mode, so only the first flag that is set takes effect. Balance mode shows a left/right
 * percentage split, speed and core temperature show Y as a float, and the default shows Y cut to
 * an int. With show-X on, a second line adds the entry's X, either as a distance with its unit or
 * through UnitConversionUtil.timeToHMS.
 */
package com.belrerio.mema.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.belrerio.mema.R;
import com.belrerio.mema.utils.UnitConversionUtil;

/**
 * Custom implementation of the MarkerView.
 */
@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {
    private final TextView tvContent;
    private boolean isShowX;
    private boolean isSpeed;

    public void setSpeed(boolean speed) {
        isSpeed = speed;
    }

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
    }

    /**
     * In balance mode, firstValue and endValue replace the entry's Y when the highlighted X
     * exactly equals firstXValue or endXValue.
     */
    private float firstValue;
    private float endValue;
    private float firstXValue;
    private float endXValue;
    private boolean isShowDistance;

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Balance is tested before the speed and core temperature flags, so it wins if several are
        // set.
        if (isBalance) {
            // Float equality is exact, so the X passed to setFirstXValue must match the entry's X
            // bit for bit.
            if (e.getX() == firstXValue) {
                // A negative boundary value blanks the marker and returns before
                // super.refreshContent runs.
                if (firstValue < 0) {
                    tvContent.setText("");
                    return;
                }
                // Left is the truncated value and right is its complement to 100, e.g. 48.7 gives
                // "48%" and "52%", each put into its string resource and joined by a hyphen.
                String msg = String.format(getContext().getResources().getString(R.string.left_balance_power), (int) firstValue + "%") + "-" +
                        String.format(getContext().getResources().getString(R.string.right_balance_power), (100 - (int) firstValue) + "%");
                if (isShowX) {
                    if (isShowDistance) {
                        tvContent.setText(msg + "\n" + UnitConversionUtil.distanceSetting((int) e.getX()).getValue() + " " + UnitConversionUtil.getUnit());
                    } else {
                        tvContent.setText(msg + "\n" + UnitConversionUtil.timeToHMS((int) e.getX()));
                    }
                } else {
                    tvContent.setText(msg);
                }
            } else if (e.getX() == endXValue) {
                if (endValue < 0) {
                    tvContent.setText("");
                    return;
                }
                String msg = String.format(getContext().getResources().getString(R.string.left_balance_power), (int) endValue + "%") + "-" +
                        String.format(getContext().getResources().getString(R.string.right_balance_power), (100 - (int) endValue) + "%");
                if (isShowX) {
                    if (isShowDistance) {
                        tvContent.setText(msg + "\n" + UnitConversionUtil.distanceSetting((int) e.getX()).getValue() + " " + UnitConversionUtil.getUnit());
                    } else {
                        tvContent.setText(msg + "\n" + UnitConversionUtil.timeToHMS((int) e.getX()));
                    }
                } else {
                    tvContent.setText(msg);
                }
            } else {
                // Between the boundaries the entry's own Y is the left share, with the same
                // blank-on-negative rule.
                if (e.getY() < 0) {
                    tvContent.setText("");
                    return;
                }
                String msg = String.format(getContext().getResources().getString(R.string.left_balance_power), (int) e.getY() + "%") + "-" +
                        String.format(getContext().getResources().getString(R.string.right_balance_power), (100 - (int) e.getY()) + "%");
                if (isShowX) {
                    if (isShowDistance) {
                        tvContent.setText(msg + "\n" + UnitConversionUtil.distanceSetting((int) e.getX()).getValue() + " " + UnitConversionUtil.getUnit());
                    } else {
                        tvContent.setText(msg + "\n" + UnitConversionUtil.timeToHMS((int) e.getX()));
                    }
                } else {
                    tvContent.setText(msg);
                }
            }
        } else if (isSpeed) {
            if (isShowX) {
                if (isShowDistance) {
                    tvContent.setText(e.getY() + "\n" + UnitConversionUtil.distanceSetting((int) e.getX()).getValue() + " " + UnitConversionUtil.getUnit());
                } else {
                    tvContent.setText(e.getY() + "\n" + UnitConversionUtil.timeToHMS((int) e.getX()));
                }
            } else {
                tvContent.setText(String.valueOf(e.getY()));
            }
        } else if (isCoreTemp) {
            if (isShowX) {
                if (isShowDistance) {
                    tvContent.setText(e.getY() + "\n" + UnitConversionUtil.distanceSetting((int) e.getX()).getValue() + " " + UnitConversionUtil.getUnit());
                } else {
                    tvContent.setText(e.getY() + "\n" + UnitConversionUtil.timeToHMS((int) e.getX()));
                }
            } else {
                tvContent.setText(String.valueOf(e.getY()));
            }
        } else {
            // The default mode truncates Y toward zero, so 152.9 shows as "152".
            if (isShowX) {
                if (isShowDistance) {
                    tvContent.setText((int) e.getY() + "\n" + UnitConversionUtil.distanceSetting((int) e.getX()).getValue() + " " + UnitConversionUtil.getUnit());
                } else {
                    tvContent.setText((int) e.getY() + "\n" + UnitConversionUtil.timeToHMS((int) e.getX()));
                }
            } else {
                tvContent.setText(String.valueOf((int) e.getY()));
            }
        }
        // Runs after the text is set so the base class measures the marker with its new content.
        super.refreshContent(e, highlight);
    }

    public void setShowDistance(boolean showDistance) {
        isShowDistance = showDistance;
    }

    public void setShowX(boolean showX) {
        isShowX = showX;
    }

    public void setFirstValue(float firstValueP) {
        firstValue = firstValueP;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public void setFirstXValue(float firstXValue) {
        this.firstXValue = firstXValue;
    }

    public void setEndXValue(float endXValue) {
        this.endXValue = endXValue;
    }

    @Override
    public MPPointF getOffset() {
        // Centers the marker on the point horizontally and lifts it by its own height plus the
        // whole chart's height, e.g. width 100, height 40, chart 300 gives (-50, -340).
        return new MPPointF(-(getWidth() / 2f), -getHeight() - getChartView().getHeight());
    }

    private boolean isBalance;

    public void setBalance(boolean balance) {
        isBalance = balance;
    }

    /**
     * Core temperature formats text the same way as speed but is checked only when balance and
     * speed are both off.
     */
    public void setCoreTemp(boolean coreTemp) {
        isCoreTemp = coreTemp;
    }

    private boolean isCoreTemp;

    /**
     * The size is in scale-independent pixels, so it follows the user's font scale.
     */
    public void setTextSize(int sp) {
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
