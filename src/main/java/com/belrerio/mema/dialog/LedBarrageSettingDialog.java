/*
 * Lets the user adjust an LED barrage in a bottom dialog: a flash-rate slider, a lightness slider
 * and two direction choices that set playMode. The constructor binds the views, stores the three
 * starting values, sets slider ranges and listeners, and ends with updateUi so the widgets show
 * those values. Every change, whether a slider move or a direction tap, updates its own field and
 * then reports all three current values through CallBack.onSet. The receiver therefore always gets
 * a full setting, not just the one value that changed.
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

public class LedBarrageSettingDialog extends BaseBottomDialog implements View.OnClickListener {

    private ImageView ivClose;

    private LinearLayout viewMoveUp;
    private ImageView ivMoveUp;
    private TextView tvMoveUp;

    private LinearLayout viewMoveLeft;

    private ImageView ivMoveLeft;
    private TextView tvMoveLeft;

    private TextView tvFlash;
    private CustomSeekBar sbFlash;

    private TextView tvLightness;

    private CustomSeekBar sbLightness;
    /**
     * 3 is set by the move-left choice and 5 by the move-up choice; updateUi styles any value
     * other than 3 as move-up.
     */
    private int playMode;
    /**
     * Slider step from 0 to 10, shown as a percentage by multiplying by 10.
     */
    private int lightness;
    /**
     * Flash rate from 1 to 24, shown followed by the fps string.
     */
    private int rate;

    public LedBarrageSettingDialog(Context context, int lightness, int rate, int playMode) {
        super(context);
        setContentView(R.layout.dialog_led_barrage_setting);
        // initView must run before the listeners and ranges below, which use the views it finds.
        initView();
        ivClose.setOnClickListener(this);
        viewMoveUp.setOnClickListener(this);
        viewMoveLeft.setOnClickListener(this);

        this.rate = rate;
        this.lightness = lightness;
        this.playMode = playMode;

        // Ranges are set before updateUi calls setProgress, so the starting values are applied
        // against these bounds.
        sbFlash.setMin(1);
        sbFlash.setMax(24.0F);
        sbLightness.setMin(0);
        sbLightness.setMax(10.0F);

        sbFlash.setOnSeekChangeListener(new CustomSeekBar.OnSeekChangeListener() {
            @Override
            public void onChange(float progress) {
                // The cast truncates, so a progress of 12.7 gives a rate of 12.
                LedBarrageSettingDialog.this.rate = (int) progress;
                tvFlash.setText(LedBarrageSettingDialog.this.rate+getContext().getResources().getString(R.string.fps));
                fireCallback();
            }
        });

        sbLightness.setOnSeekChangeListener(new CustomSeekBar.OnSeekChangeListener() {
            @Override
            public void onChange(float progress) {
                LedBarrageSettingDialog.this.lightness = (int) progress;
                // For example, progress 7 gives lightness 7 and the label 70%.
                tvLightness.setText(LedBarrageSettingDialog.this.lightness*10+"%");
                fireCallback();
            }
        });


        updateUi();
    }

    /**
     * Sends the current three values; does nothing until setCallBack has been called.
     */
    private void fireCallback() {
        if (callBack != null) {
            callBack.onSet(lightness, rate, playMode);
        }
    }


    @Override
    public void onClick(View view) {
        // Direction taps report even when that mode is already active; the close icon only
        // dismisses and reports nothing.
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.view_move_left:
                playMode = 3;
                updateUi();
                fireCallback();
                break;
            case R.id.view_move_up:
                playMode = 5;
                updateUi();
                fireCallback();
                break;
        }
    }

    /**
     * Gives the selected direction the main background, white text and white icon and the other
     * direction the gray ones, then sets both labels and slider positions from the fields.
     */
    private void updateUi() {

        if (playMode == 3) {
            viewMoveLeft.setBackgroundResource(R.drawable.shape_main_20);
            viewMoveUp.setBackgroundResource(R.drawable.shape_f5_r20);
            tvMoveLeft.setTextColor(getContext().getResources().getColor(R.color.white));
            tvMoveUp.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            ivMoveUp.setImageResource(R.drawable.ic_direction_up_gray);
            ivMoveLeft.setImageResource(R.drawable.ic_direction_left_white);
        } else {
            viewMoveUp.setBackgroundResource(R.drawable.shape_main_20);
            viewMoveLeft.setBackgroundResource(R.drawable.shape_f5_r20);
            tvMoveUp.setTextColor(getContext().getResources().getColor(R.color.white));
            tvMoveLeft.setTextColor(getContext().getResources().getColor(R.color.color_5C616B));
            ivMoveUp.setImageResource(R.drawable.ic_direction_up_white);
            ivMoveLeft.setImageResource(R.drawable.ic_direction_left_gray);
        }
        tvLightness.setText(lightness*10+"%");
        tvFlash.setText(rate+getContext().getResources().getString(R.string.fps));
        sbFlash.setProgress(rate);
        sbLightness.setProgress(lightness);
    }

    /**
     * Looks up every widget in the inflated layout; must run after setContentView.
     */
    private void initView() {
        ivClose = (ImageView) findViewById(R.id.iv_close);

        viewMoveUp = (LinearLayout) findViewById(R.id.view_move_up);
        viewMoveLeft = (LinearLayout) findViewById(R.id.view_move_left);

        tvFlash = (TextView) findViewById(R.id.tv_flash);
        sbFlash = (CustomSeekBar) findViewById(R.id.sb_flash);
        tvLightness = (TextView) findViewById(R.id.tv_lightness);
        sbLightness = (CustomSeekBar) findViewById(R.id.sb_lightness);


        ivClose = (ImageView) findViewById(R.id.iv_close);
        viewMoveUp = (LinearLayout) findViewById(R.id.view_move_up);
        ivMoveUp = (ImageView) findViewById(R.id.iv_move_up);
        tvMoveUp = (TextView) findViewById(R.id.tv_move_up);

        viewMoveLeft = (LinearLayout) findViewById(R.id.view_move_left);
        ivMoveLeft = (ImageView) findViewById(R.id.iv_move_left);
        tvMoveLeft = (TextView) findViewById(R.id.tv_move_left);

        tvFlash = (TextView) findViewById(R.id.tv_flash);
        sbFlash = (CustomSeekBar) findViewById(R.id.sb_flash);
        tvLightness = (TextView) findViewById(R.id.tv_lightness);
        sbLightness = (CustomSeekBar) findViewById(R.id.sb_lightness);
    }


    public interface CallBack {
        void onSet(int lightness, int rate, int playMode);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private CallBack callBack;

}
