/*
 * A fixed row that inflates the item_ex_power layout into itself and offers no methods, so all of
 * its content comes from that layout.
 */
package com.belrerio.mema.customview;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.belrerio.mema.R;

public class ExercisePowerItem extends LinearLayout {


    public ExercisePowerItem(Context context) {
        this(context, null);
    }

    public ExercisePowerItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExercisePowerItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The root is inflated unattached and then added as this row's only child. If the
            // inflater service is unavailable, the row stays empty.
            addView(inflater.inflate(R.layout.item_ex_power, this, false));
        }
    }
}
