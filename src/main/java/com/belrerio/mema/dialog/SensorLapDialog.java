/*
 * Centered dialog that summarizes one lap: a title, plus time, distance and speed formatted by
 * UnitConversionUtil. The constructor fills in the values once, and the close icon dismisses the
 * dialog. Colors are applied in show() through setNightMode, which reads the global
 * Constant.isNightMode flag, so the theme follows that flag as it stands when the dialog is shown.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.UnitConversionUtil;

public class SensorLapDialog extends BaseCenterDialog {
    private TextView tvTitle,tvTime,tvDistance,tvSpeed;
    private ConstraintLayout viewRoot;
    private ImageView ivClose;
    /**
     * Kept for the resource lookups setNightMode makes when it recolors the views.
     */
    private final Context context;

    public SensorLapDialog(@NonNull Context context,String lap,int time,int distance,double speed) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_sensor_lap);
        initView();
        tvTitle.setText(lap);
        tvTime.setText(UnitConversionUtil.timeToMS(time));
        // 65535 marks an invalid speed reading
        if(speed*10==65535.0){
            speed = 0;
        }
        tvDistance.setText(UnitConversionUtil.distanceSetting(distance).getValue());
        tvSpeed.setText(UnitConversionUtil.speedSetting((speed)).getValue());
        ivClose.setOnClickListener(v -> {
            dismiss();
        });

    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() on every showing, so a change to the night flag between showings
        // is picked up.
        setNightMode();
    }

    private void initView() {
        viewRoot = (ConstraintLayout) findViewById(R.id.view_root);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        ivClose = (ImageView) findViewById(R.id.iv_close);
    }

    /**
     * Public, so callers can reapply colors on a dialog already showing. The night branch uses a
     * dark background with night_text_color; the day branch uses a white background with black_3
     * text.
     */
    public void setNightMode() {
        if (Constant.isNightMode) {
            viewRoot.setBackgroundResource(R.drawable.shape_black_4);
            tvTitle.setTextColor(context.getResources().getColor(R.color.black_9));
            tvSpeed.setTextColor(context.getResources().getColor(R.color.night_text_color));
            tvDistance.setTextColor(context.getResources().getColor(R.color.night_text_color));
            tvTime.setTextColor(context.getResources().getColor(R.color.night_text_color));
        } else {
            viewRoot.setBackgroundResource(R.drawable.shape_white_4);
            tvTitle.setTextColor(context.getResources().getColor(R.color.black_3));
            tvSpeed.setTextColor(context.getResources().getColor(R.color.black_3));
            tvDistance.setTextColor(context.getResources().getColor(R.color.black_3));
            tvTime.setTextColor(context.getResources().getColor(R.color.black_3));
        }
    }
}
