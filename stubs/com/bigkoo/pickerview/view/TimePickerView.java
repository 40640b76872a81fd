// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), not the library: the custom layout
// above one wheel per chosen field, in a dialog; returnData reports the date picked.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder b;
    private final Dialog mDialog;
    private final LinearLayout mRoot;
    private final WheelPicker[] mWheels = new WheelPicker[6];
    private final Calendar mStart, mEnd;

    public TimePickerView(TimePickerBuilder builder) {
        b = builder;
        mStart = b.startDate != null ? b.startDate : day(1900, 0, 1);
        mEnd = b.endDate != null ? b.endDate : day(2100, 11, 31);
        Calendar date = b.date != null ? b.date : Calendar.getInstance();
        mRoot = new LinearLayout(b.context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundColor(b.bgColor);
        if (b.layoutRes != 0) {
            View custom = LayoutInflater.from(b.context).inflate(b.layoutRes, mRoot, false);
            mRoot.addView(custom);
            if (b.customListener != null) b.customListener.customLayout(custom);
        }
        LinearLayout row = new LinearLayout(b.context);
        mRoot.addView(row);
        for (int f = 0; f < 6; f++) {
            if (f >= b.type.length || !b.type[f]) continue;
            WheelPicker w = mWheels[f] = new WheelPicker(b.context);
            w.setVisibleItemCount(b.visibleCount);
            row.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        for (int f = 0; f < 6; f++) fill(f, date.get(FIELDS[f]));
        WheelPicker.OnItemSelectedListener days = (p, d, pos) -> fill(2, value(2, date));
        if (mWheels[0] != null) mWheels[0].setOnItemSelectedListener(days);
        if (mWheels[1] != null) mWheels[1].setOnItemSelectedListener(days);
        // Always a Dialog; the library, when isDialog is false, adds its view to the activity's
        // decor view rather than opening a dialog window.
        mDialog = new Dialog(b.context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mRoot);
        mDialog.setCanceledOnTouchOutside(b.outSideCancelable);
        Window win = mDialog.getWindow();
        if (win != null) {
            win.setGravity(b.isDialog ? b.gravity : Gravity.BOTTOM);
            if (!b.isDialog) win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d);
        return c;
    }

    /** Lowest value of field f. */
    private int low(int f) { return f == 0 ? mStart.get(Calendar.YEAR) : f == 2 ? 1 : 0; }

    /** Puts the values of field f on its wheel and selects value. */
    private void fill(int f, int value) {
        WheelPicker w = mWheels[f];
        if (w == null) return;
        int high;
        if (f == 0) high = mEnd.get(Calendar.YEAR);
        else if (f == 1) high = 11;
        else if (f == 2) {
            high = day(value(0, null), value(1, null), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        } else high = f == 3 ? 23 : 59;
        List<String> items = new ArrayList<>();
        for (int v = low(f); v <= high; v++) items.add((f == 1 ? v + 1 : v) + b.labels[f]);
        w.setData(items);
        w.setSelectedItemPosition(value - low(f));
    }

    /** The value of field f on its wheel, or in fallback when it has none. */
    private int value(int f, Calendar fallback) {
        WheelPicker w = mWheels[f];
        if (w == null) return (fallback != null ? fallback : b.date != null ? b.date : Calendar.getInstance()).get(FIELDS[f]);
        return low(f) + w.getCurrentItemPosition();
    }

    public void show() { mDialog.show(); }

    public void dismiss() { mDialog.dismiss(); }

    public boolean isShowing() { return mDialog.isShowing(); }

    /** Reports the wheels' date, kept within the range, to the listener. */
    public void returnData() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value(0, null), value(1, null), 1, value(3, null), value(4, null), value(5, null));
        c.set(Calendar.DAY_OF_MONTH, Math.min(value(2, null), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // The wheels offer every month and day, so a date outside the range can be picked and is
        // only clamped here; the library's wheels stop at the range ends.
        if (c.before(mStart)) c.setTimeInMillis(mStart.getTimeInMillis());
        if (c.after(mEnd)) c.setTimeInMillis(mEnd.getTimeInMillis());
        b.listener.onTimeSelect(c.getTime(), mRoot);
    }
}
