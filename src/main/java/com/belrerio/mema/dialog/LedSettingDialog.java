/*
 * Bottom sheet with two seek bars: lightness in steps 0 to 10, shown as percent, and a rate from 1
 * to 24, shown with the fps suffix. Each move stores the truncated int, updates its label and
 * reports both values through CallBack.onChange.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.customview.CustomSeekBar;

public class LedSettingDialog extends BaseBottomDialog {

    private TextView tvLightness;
    private CustomSeekBar sbLightness;
    private ImageView ivClose;

    private int lightness;  //取值0-10
    private CustomSeekBar sbFlash;
    private TextView tvFlash;
    private int rate;

    private CallBack callBack;

    public LedSettingDialog(Context context, int lightness, int rate) {
        super(context);
        setContentView(R.layout.dialog_led_setting);
        initView();
        this.lightness = lightness;
        this.rate = rate;
        // The float from the bar is cast to int, so 4.9 is stored as 4 and labelled "40%".
        sbLightness.setOnSeekChangeListener(new CustomSeekBar.OnSeekChangeListener() {
            @Override
            public void onChange(float value) {
                LedSettingDialog.this.lightness = (int) value;
                tvLightness.setText(LedSettingDialog.this.lightness * 10 + "%");
                fireCallback();
            }
        });

        sbFlash.setOnSeekChangeListener(new CustomSeekBar.OnSeekChangeListener() {
            @Override
            public void onChange(float value) {
                LedSettingDialog.this.rate = (int) value;
                // The rate label is the number followed by the fps string resource.
                tvFlash.setText(LedSettingDialog.this.rate + getContext().getResources().getString(R.string.fps));
                fireCallback();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Labels are written directly here, so they show the starting values whether or not
        // setProgress triggers the change listeners.
        tvLightness.setText(lightness * 10 + "%");
        tvFlash.setText(rate + getContext().getResources().getString(R.string.fps));

        // Ranges are set before setProgress, so the starting positions go onto bars that already
        // have their bounds.
        sbFlash.setMin(1);
        sbFlash.setMax(24);
        sbLightness.setMin(0);
        sbLightness.setMax(10);

        sbFlash.setProgress(rate);
        sbLightness.setProgress(lightness);
    }

    /**
     * Reports lightness and rate together on every change. Nothing is sent until setCallBack has
     * been called, which can only happen after the constructor returns.
     */
    private void fireCallback() {
        if (callBack != null) {
            callBack.onChange(lightness, rate);
        }
    }

    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        tvLightness = findViewById(R.id.tv_lightness);
        sbLightness = findViewById(R.id.sb_lightness);
        tvFlash = findViewById(R.id.tv_flash);
        sbFlash = findViewById(R.id.sb_flash);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {

        /**
         * lightness is the 0 to 10 step value, not a percent; multiply by 10 for what the label
         * shows.
         */
        void onChange(int lightness, int rate);

    }
}
