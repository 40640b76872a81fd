/*
 * Lets the user type a new odometer value, prefilled with the given distance and labelled with the
 * current unit. A TextWatcher clamps the typed number to a ceiling that depends on the unit
 * setting and the product family, rewriting the field whenever the value exceeds it. Confirm
 * parses the text, closes the dialog and hands the integer to the DistanceDialogListener. Cancel
 * only closes the dialog. If no listener is set, a confirmed value goes nowhere.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.constant.Unit;
import com.belrerio.mema.customview.MediumBoldTextView;
import com.belrerio.mema.utils.UnitConversionUtil;
import com.belrerio.mema.utils.UserInfoHelper;

public class DistanceDialog extends BaseCenterDialog {

    private MediumBoldTextView tvTitle, tvUnit, tvCancel, tvConfirm;
    private EditText etContent;
    private DistanceDialogListener mDistanceDialogListener;

    public DistanceDialog(Context context, int distance, String productNo) {
        super(context);
        setContentView(R.layout.dialog_distance);
        initView();
        // The title joins the set-up and odometer strings directly, with no separator between
        // them.
        tvTitle.setText(context.getResources().getString(R.string.set_up) + context.getResources().getString(R.string.odo));
        etContent.setText(String.valueOf(distance));
        tvUnit.setText(UnitConversionUtil.getUnit());
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString();
                // Empty or unparsable input is ignored and the dialog stays open; otherwise it
                // closes before the listener gets the parsed value.
                if (!TextUtils.isEmpty(content)) {
                    int distance;
                    try {
                        distance = Integer.parseInt(content);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    dismiss();
                    if (mDistanceDialogListener != null) {
                        mDistanceDialogListener.distanceConfirm(distance);
                    }
                }
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = etContent.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    int distance;
                    try {
                        distance = Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The ceilings work as follows. In metric, L3, L4, S1 and M22 products stop at
                    // 19999 and other products have no limit. In any other unit, those same
                    // families stop at 12426 and all other products stop at 621371. For example,
                    // typing 20000 for an L4 in metric turns the field into 19999.
                    if(UserInfoHelper.getInstance().getUnit() == Unit.METRIC.value){
                        if ((DeviceHelper.isL3Device(productNo) || DeviceHelper.isL4Device(productNo) || DeviceHelper.isS1Device(productNo) || DeviceHelper.isM22Device(productNo)) && distance > 19999) {
                            etContent.setText("19999");
                            // Places the cursor after the last digit of the replacement text, so
                            // further typing appends to it.
                            etContent.setSelection(etContent.getText().toString().length());
                        }
                    }else {
                        if (DeviceHelper.isL3Device(productNo) || DeviceHelper.isL4Device(productNo) || DeviceHelper.isS1Device(productNo) || DeviceHelper.isM22Device(productNo)) {
                            if (distance > 12426) {
                                etContent.setText("12426");
                                etContent.setSelection(etContent.getText().toString().length());
                            }
                        }else {
                            if (distance > 621371) {
                                etContent.setText("621371");
                                etContent.setSelection(etContent.getText().toString().length());
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        etContent = findViewById(R.id.et_content);
        tvUnit = findViewById(R.id.tv_unit);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
    }

    public interface DistanceDialogListener {
        void distanceConfirm(int distance);
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setDistanceDialogListener(DistanceDialogListener listener) {
        this.mDistanceDialogListener = listener;
    }
}
