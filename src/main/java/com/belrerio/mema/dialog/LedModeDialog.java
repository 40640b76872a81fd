/*
 * Bottom sheet for editing an LED play mode. Three tabs pick mode 0, 1 or 2, and seek bars edit
 * overall lightness, flash speed, top flash lightness, breath speed and top breath lightness. A
 * seek-bar change stores the new int in its field, rewrites the matching label and calls
 * fireCallback, which reports all eight values at once. A tab click sets playMode, redraws through
 * updateUi, then reports. updateUi is the one place that marks the selected tab, shows its
 * settings panel and pushes every stored value into the bars and labels. The two minimum-lightness
 * values only pass from the constructor to the callback; no control here changes them.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.customview.CustomSeekBar;

public class LedModeDialog extends BaseBottomDialog implements View.OnClickListener {

    private TextView tvLightness;
    private CustomSeekBar sbLightness;
    private ImageView ivClose;
    private TextView viewPlayMode1, viewPlayMode2, viewPlayMode3;
    private LinearLayout viewLight, viewSetting1, viewSetting2,viewSetting3;

    private int playMode;   //取值0-2
    private int lightness;  //取值0-10
    private CustomSeekBar sbFlash;  //闪光模式
    private TextView tvFlash;
    private TextView tvLightnessRang; //闪光
    private CustomSeekBar sbLightnessRang, sbBreathLightnessRang; //闪光和呼吸
    private CustomSeekBar sbBreath;  //呼吸模式
    private TextView tvBreath,tvLightnessRangBreath;
    private int flashGap, maxFlashLightness, minFlashLightness; //闪光模式  闪烁速度、最大亮度、最小亮度
    private int breathGap, maxBreathLightness, minBreathLightness; //呼吸模式  变化速度、最大亮度、最小亮度

    /**
     * Stays null until setCallBack runs, which can only happen after the constructor returns, so
     * any fireCallback reached during construction reports nothing.
     */
    private CallBack callBack;

    /**
     * Arguments are stored without range checks. initView must run right after setContentView so
     * the view fields exist before listeners are attached to them. Each minimum comes before its
     * maximum in the parameter list, the same order onSet uses.
     */
    public LedModeDialog(Context context, int playMode, int lightness, int flashGap, int minFlashLightness, int maxFlashLightness, int breathGap, int minBreathLightness, int maxBreathLightness) {
        super(context);
        setContentView(R.layout.dialog_mode_led);
        initView();
        this.playMode = playMode;
        this.lightness = lightness;
        this.flashGap = flashGap;
        this.maxFlashLightness = maxFlashLightness;

        this.minFlashLightness = minFlashLightness;

        this.breathGap = breathGap;
        this.minBreathLightness = minBreathLightness;
        this.maxBreathLightness = maxBreathLightness;

        viewPlayMode1.setOnClickListener(this);
        viewPlayMode2.setOnClickListener(this);
        viewPlayMode3.setOnClickListener(this);

        sbLightness.setOnSeekChangeListener(new CustomSeekBar.OnSeekChangeListener() {
            @Override
            public void onChange(float value) {
                // The bar reports a float and the cast truncates it toward zero, so 6.8 is stored
                // as 6 and shown as "60%".
                LedModeDialog.this.lightness = (int) value;
                tvLightness.setText(LedModeDialog.this.lightness * 10 + "%");
                fireCallback();
            }
        });

        sbFlash.setOnSeekChangeListener(new CustomSeekBar.OnSeekChangeListener() {
            @Override
            public void onChange(float value) {
                LedModeDialog.this.flashGap = (int) value;
                // The label is the raw value followed by the fps string resource, e.g. 12 followed
                // by that suffix.
                tvFlash.setText(LedModeDialog.this.flashGap + getContext().getResources().getString(R.string.fps));
                fireCallback();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sbLightnessRang.setOnSeekChangeListener(new CustomSeekBar.OnSeekChangeListener() {
            @Override
            public void onChange(float value) {
                // Only the top of the flash range is edited; minFlashLightness keeps its
                // constructor value.
                LedModeDialog.this.maxFlashLightness = (int) value;
                tvLightnessRang.setText(LedModeDialog.this.maxFlashLightness * 10 + "%");
                fireCallback();
            }
        });

        sbBreath.setOnSeekChangeListener(new CustomSeekBar.OnSeekChangeListener() {
            @Override
            public void onChange(float value) {
                LedModeDialog.this.breathGap = (int) value;
                tvBreath.setText(LedModeDialog.this.breathGap + getContext().getResources().getString(R.string.fps));
                fireCallback();
            }
        });
        sbBreathLightnessRang.setOnSeekChangeListener(new CustomSeekBar.OnSeekChangeListener() {
            @Override
            public void onChange(float value) {
                // Only the top of the breath range is edited; minBreathLightness keeps its
                // constructor value.
                LedModeDialog.this.maxBreathLightness = (int) value;
                tvLightnessRangBreath.setText(LedModeDialog.this.maxBreathLightness * 10 + "%");
                fireCallback();
            }
        });
        // Speed bars run 1 to 24 and lightness bars 0 to 10, one step being 10 percent. Ranges are
        // set before updateUi, so its setProgress calls place values on bars whose bounds are
        // already set.
        sbFlash.setMin(1);
        sbFlash.setMax(24);
        sbBreath.setMin(1);
        sbBreath.setMax(24);

        sbLightness.setMin(0);
        sbLightness.setMax(10);

        sbLightnessRang.setMin(0);
        sbLightnessRang.setMax(10);
        sbBreathLightnessRang.setMin(0);
        sbBreathLightnessRang.setMax(10);
        // Draws the initial tab, panel, bar positions and labels from the constructor arguments.
        updateUi();
    }

    @Override
    public void onClick(View v) {
        // Tabs map to modes by position: view_play_mode_1 is 0, _2 is 1 and _3 is 2. Any other id
        // does nothing and sends no callback.
        switch (v.getId()) {
            case R.id.view_play_mode_1:
                playMode = 0;
                // Redrawing before reporting means the screen already shows the new mode when the
                // listener runs.
                updateUi();
                fireCallback();
                break;
            case R.id.view_play_mode_2:
                playMode = 1;
                updateUi();
                fireCallback();
                break;
            case R.id.view_play_mode_3:
                playMode = 2;
                updateUi();
                fireCallback();
                break;
            default:
        }
    }

    /**
     * Any playMode other than 0 or 1 takes the last branch, so an out-of-range constructor value
     * shows the third tab and panel. The selected tab gets shape_main_20 with white text, the
     * others shape_f5_r20 with color_5C616B. Only the matching settings panel is visible.
     */
    private void updateUi() {
        if (playMode == 0) {
            viewPlayMode1.setBackgroundResource(R.drawable.shape_main_20);
            viewPlayMode2.setBackgroundResource(R.drawable.shape_f5_r20);
            viewPlayMode3.setBackgroundResource(R.drawable.shape_f5_r20);
            viewPlayMode1.setTextColor(getContext().getResources().getColor(R.color.white));
            viewPlayMode2.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            viewPlayMode3.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            viewSetting1.setVisibility(View.VISIBLE);
            viewSetting2.setVisibility(View.GONE);
            viewSetting3.setVisibility(View.GONE);

        } else if (playMode == 1) {
            viewPlayMode1.setBackgroundResource(R.drawable.shape_f5_r20);
            viewPlayMode2.setBackgroundResource(R.drawable.shape_main_20);
            viewPlayMode3.setBackgroundResource(R.drawable.shape_f5_r20);
            viewPlayMode1.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            viewPlayMode2.setTextColor(getContext().getResources().getColor(R.color.white));
            viewPlayMode3.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            viewSetting1.setVisibility(View.GONE);
            viewSetting2.setVisibility(View.VISIBLE);
            viewSetting3.setVisibility(View.GONE);
        }else{
            viewPlayMode1.setBackgroundResource(R.drawable.shape_f5_r20);
            viewPlayMode2.setBackgroundResource(R.drawable.shape_f5_r20);
            viewPlayMode3.setBackgroundResource(R.drawable.shape_main_20);
            viewPlayMode1.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            viewPlayMode2.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            viewPlayMode3.setTextColor(getContext().getResources().getColor(R.color.white));
            viewSetting1.setVisibility(View.GONE);
            viewSetting2.setVisibility(View.GONE);
            viewSetting3.setVisibility(View.VISIBLE);
        }

        // Every bar and label is refreshed on each call, including those on hidden panels, so
        // switching tabs never shows old values.
        tvLightness.setText(lightness * 10 + "%");
        sbLightness.setProgress(lightness);

        sbFlash.setProgress(flashGap);
        tvFlash.setText(flashGap+ getContext().getResources().getString(R.string.fps));


        tvLightnessRang.setText(maxFlashLightness * 10 + "%");
        sbLightnessRang.setProgress(maxFlashLightness);

        sbBreath.setProgress(breathGap);
        tvBreath.setText(breathGap+ getContext().getResources().getString(R.string.fps));
        tvLightnessRangBreath.setText(maxBreathLightness * 10 + "%");
        sbBreathLightnessRang.setProgress(maxBreathLightness);
    }

    /**
     * Sends the full current state rather than just the changed value, so the listener can apply
     * it as a whole.
     */
    private void fireCallback() {
        if (callBack != null) {
            callBack.onSet(playMode, lightness, flashGap, minFlashLightness, maxFlashLightness, breathGap, minBreathLightness, maxBreathLightness);
        }
    }

    /**
     * A missing id in dialog_mode_led leaves its field null, and the first method call on it in
     * the constructor throws NullPointerException.
     */
    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        viewPlayMode1 = findViewById(R.id.view_play_mode_1);
        viewPlayMode2 = findViewById(R.id.view_play_mode_2);
        viewPlayMode3 = findViewById(R.id.view_play_mode_3);
        sbLightness = findViewById(R.id.sb_lightness);
        tvLightness = findViewById(R.id.tv_lightness);
        viewLight = findViewById(R.id.view_light);
        viewSetting1 = findViewById(R.id.view_setting_1);
        viewSetting2 = findViewById(R.id.view_setting_2);
        tvFlash = findViewById(R.id.tv_flash);
        sbFlash = findViewById(R.id.sb_flash);
        tvLightnessRang = findViewById(R.id.tv_lightness_rang);
        viewSetting3 = findViewById(R.id.view_setting_3);
        tvBreath = findViewById(R.id.tv_breath);
        sbBreath = findViewById(R.id.sb_breath);
        tvLightnessRangBreath = findViewById(R.id.tv_lightness_rang_breath);
        sbLightnessRang = findViewById(R.id.sb_lightness_rang);
        sbBreathLightnessRang = findViewById(R.id.sb_breath_lightness_rang);
    }

    /**
     * Replaces any earlier listener; passing null stops all reports.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {

        void onSet(int playMode, int lightness, int flashGap, int minFlashLightness, int maxFlashLightness, int breathGap, int minBreathLightness, int maxBreathLightness);

    }
}
