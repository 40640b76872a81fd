/*
 * Shows the incoming circumference in the user's unit and lets the user type a value or pick a
 * standard wheel. Save parses the text, rejects values of zero or below, converts the value back
 * with saveWheel and returns it as the result.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.adapter.WheelAdapter;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.db.DbUtils;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

/**
 * Wheel circumference of a phone-paired sensor. "wheel" comes in and goes back in hundredths of a
 * millimetre; it is typed in the user's unit or taken from the list of standard wheels.
 */
public class WheelValueActivity extends BaseActivity {
    /**
     * Kept as a field because the save handler and the list's click handler both use it after
     * onCreate.
     */
    private EditText etWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_value);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        etWheel = findViewById(R.id.et_wheel);
        TextView tvUnit = findViewById(R.id.tv_unit);
        RecyclerView rvContent = findViewById(R.id.rv_content);
        ctvTitle.setBackClick(this);
        ctvTitle.changeTitle(getResString(R.string.screens_wheel));
        ctvTitle.setRightText(getResString(R.string.save));
        ctvTitle.setRightClick(v -> {
            // Commas become dots, so a decimal comma such as "2,1" parses as 2.1.
            float value = AppUtils.stringToFloat(etWheel.getText().toString().trim().replace(",", "."));
            // A value of zero or below is refused, and the screen stays open.
            if (value <= 0) {
                showToast(R.string.screens_wheel_invalid);
                return;
            }
            Intent data = new Intent();
            data.putExtra("wheel", UnitConversionUtil.saveWheel(value));
            setResult(RESULT_OK, data);
            finish();
        });
        // Converts hundredths of a millimetre to millimetres, so 210000 becomes 2100.0, which
        // wheelSetting turns into the user's unit; with no extra, the field shows the conversion
        // of 0.
        UnitBean wheel = UnitConversionUtil.wheelSetting(getIntent().getIntExtra("wheel", 0) / 100f);
        etWheel.setText(wheel.getValue());
        tvUnit.setText(wheel.getUnit());
        WheelAdapter wheelAdapter = new WheelAdapter(DbUtils.getAllWheel());
        wheelAdapter.setOnItemClickListener((adapter, view, position) ->
                etWheel.setText(UnitConversionUtil.wheelSetting(wheelAdapter.getItem(position).getWheelValue()).getValue()));
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(wheelAdapter);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }
}
