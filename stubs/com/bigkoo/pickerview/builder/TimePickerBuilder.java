// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), not the library: collects the
// options of a TimePickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.Gravity;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener listener;
    public int layoutRes, bgColor = 0xFFFFFFFF, visibleCount = 7, gravity = Gravity.CENTER;
    public CustomListener customListener;
    public String[] labels = {"", "", "", "", "", ""};
    public boolean[] type = {true, true, true, false, false, false};
    public boolean outSideCancelable = true, isDialog;
    public Calendar date, startDate, endDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setLayoutRes(int res, CustomListener customListener) {
        layoutRes = res;
        this.customListener = customListener;
        return this;
    }

    /** Text after year, month, day, hour, minute and second. */
    public TimePickerBuilder setLabel(String y, String mo, String d, String h, String mi, String s) {
        labels = new String[]{y, mo, d, h, mi, s};
        return this;
    }

    /** Which of year, month, day, hour, minute, second get a wheel. */
    public TimePickerBuilder setType(boolean[] type) { this.type = type; return this; }

    public TimePickerBuilder setBgColor(int color) { bgColor = color; return this; }
    public TimePickerBuilder setOutSideCancelable(boolean b) { outSideCancelable = b; return this; }
    public TimePickerBuilder setItemVisibleCount(int count) { visibleCount = count; return this; }
    public TimePickerBuilder setDate(Calendar date) { this.date = date; return this; }
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) { startDate = start; endDate = end; return this; }
    /** true: a centred dialog placed by setGravity; false: a sheet at the bottom. */
    public TimePickerBuilder isDialog(boolean b) { isDialog = b; return this; }
    public TimePickerBuilder setGravity(int gravity) { this.gravity = gravity; return this; }

    /** The stand-in's wheels draw in their own style, so these looks are not applied. */
    public TimePickerBuilder setContentTextSize(int sp) { return this; }
    public TimePickerBuilder setDividerColor(int color) { return this; }
    public TimePickerBuilder setTextColorCenter(int color) { return this; }
    public TimePickerBuilder setLineSpacingMultiplier(float m) { return this; }

    public TimePickerView build() { return new TimePickerView(this); }
}
