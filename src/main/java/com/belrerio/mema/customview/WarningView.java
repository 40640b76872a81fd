/*
 * Builds, in code, a title row with a switch and a value line below it; the value line shows only
 * while the switch is on. setWarningData is the one place that stores value and type and renders
 * the text, and report reuses it after a pick. type chooses both the text format and which dialog
 * showPicker opens; any type other than 1 to 5 is treated as power. The host calls setTitle to
 * attach the listener and setWarningData to load the alert; until then value and type are 0, which
 * opens the power picker.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.belrerio.mema.R;
import com.belrerio.mema.dialog.WarningCadenceDialog;
import com.belrerio.mema.dialog.WarningDistanceDialog;
import com.belrerio.mema.dialog.WarningHRDialog;
import com.belrerio.mema.dialog.WarningPowerDialog;
import com.belrerio.mema.dialog.WarningSpeedDialog;
import com.belrerio.mema.dialog.WarningTimeDialog;
import com.belrerio.mema.utils.UnitConversionUtil;

/**
 * One ride alert: title and on/off switch, and below them the threshold. Tapping the threshold
 * opens the picker of the alert type (1 time in minutes, 2 distance in metres, 3 speed in 0.1
 * km/h, 4 cadence, 5 heart rate, 6 power). Time, cadence, heart rate and power reach the listener
 * as picked; distance and speed in the display unit, for the host to convert back.
 */
public class WarningView extends LinearLayout {

    private final TextView tvTitle;
    private final SwitchCompat swToggle;
    private final TextView tvValue;
    private WarningViewListener listener;
    /**
     * Threshold in the stored unit of the type, as passed to setWarningData.
     */
    private int value;
    private int type;

    public WarningView(Context context) {
        this(context, null);
    }

    public WarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black_3));
        top.addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        swToggle = new SwitchCompat(context);
        top.addView(swToggle);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tvValue = new TextView(context);
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvValue.setTextColor(ContextCompat.getColor(context, R.color.main_color));
        tvValue.setPadding(0, pad / 2, 0, pad / 2);
        addView(tvValue, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        swToggle.setOnCheckedChangeListener((button, checked) -> {
            tvValue.setVisibility(checked ? VISIBLE : GONE);
            // isPressed filters out changes made by setChecked in setWarningData, so only a user's
            // flick reaches the listener.
            if (button.isPressed() && listener != null) {
                listener.warningToggleCallback(checked);
            }
        });
        tvValue.setOnClickListener(v -> showPicker());
    }

    public void setTitle(String title, WarningViewListener listener) {
        tvTitle.setText(title);
        this.listener = listener;
    }

    /**
     * @param onOff 1 on, anything else off
     */
    public void setWarningData(int value, int onOff, int type) {
        this.value = value;
        this.type = type;
        // setChecked fires the switch listener only when the state changes, so visibility is also
        // set here for the case where it stays the same.
        swToggle.setChecked(onOff == 1);
        tvValue.setVisibility(onOff == 1 ? VISIBLE : GONE);
        switch (type) {
            case 1:
                // The stored minutes are multiplied by 60 before timeToHM; e.g. 90 minutes passes
                // 5400.
                tvValue.setText(UnitConversionUtil.timeToHM(value * 60) + " h:m");
                break;
            case 2:
                // Distance and speed go through UnitConversionUtil, which also supplies the unit
                // suffix.
                tvValue.setText(UnitConversionUtil.distance2Int(value) + UnitConversionUtil.getUnit());
                break;
            case 3:
                tvValue.setText(UnitConversionUtil.speed2Int(value) + UnitConversionUtil.getSpeedUnit());
                break;
            case 4:
                tvValue.setText(value + getContext().getString(R.string.cadence_unit));
                break;
            case 5:
                tvValue.setText(value + getContext().getString(R.string.heart_unit));
                break;
            // Type 6 and any unknown type are shown with the power unit.
            default:
                tvValue.setText(value + getContext().getString(R.string.unit_w));
                break;
        }
    }

    /**
     * Handles every dialog's confirm. For distance and speed, the picked display value goes
     * through distance2m or speed2Data to get the stored value; other types store it unchanged.
     * The switch state is kept while the text is redrawn, and the listener then gets the value as
     * picked, not the stored one.
     */
    private void report(int picked) {
        int stored = type == 2 ? UnitConversionUtil.distance2m(picked)
                : type == 3 ? UnitConversionUtil.speed2Data(picked) : picked;
        setWarningData(stored, swToggle.isChecked() ? 1 : 0, type);
        if (listener != null) {
            listener.warningValueCallback(picked);
        }
    }

    /**
     * Each dialog starts from the current threshold: time, cadence, heart rate and power from the
     * stored value, and distance and speed from its display form through distance2Int and
     * speed2Int.
     */
    private void showPicker() {
        Context c = getContext();
        switch (type) {
            case 1:
                WarningTimeDialog time = new WarningTimeDialog(c, value);
                time.setOnConfirmListener(this::report);
                time.show();
                break;
            case 2:
                WarningDistanceDialog distance = new WarningDistanceDialog(c, UnitConversionUtil.distance2Int(value));
                distance.setDistanceDialogListener(this::report);
                distance.show();
                break;
            case 3:
                WarningSpeedDialog speed = new WarningSpeedDialog(c, UnitConversionUtil.speed2Int(value), false);
                speed.setSelectClickListener(this::report);
                speed.show();
                break;
            case 4:
                WarningCadenceDialog cadence = new WarningCadenceDialog(c, value);
                cadence.setOnConfirmListener(this::report);
                cadence.show();
                break;
            case 5:
                WarningHRDialog hr = new WarningHRDialog(c, value);
                hr.setOnConfirmListener(this::report);
                hr.show();
                break;
            default:
                WarningPowerDialog power = new WarningPowerDialog(c, value);
                power.setOnConfirmListener(this::report);
                power.show();
                break;
        }
    }

    public interface WarningViewListener {
        void warningValueCallback(int value);

        void warningToggleCallback(boolean isCheck);
    }
}
