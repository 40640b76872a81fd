/*
 * Bottom-sheet dialog holding four toggle switches and a close icon. The constructor only presets
 * the night-mode switch from its argument; the other switches keep their layout defaults. The
 * dialog attaches no change listeners of its own, so callers read the switches or listen to them
 * through the getters after construction.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

public class RadarSettingDialog extends BaseBottomDialog {

    private ImageView ivClose;
    private ToggleButton tbVoice;
    private ToggleButton tbShock;
    private ToggleButton tbScreen;
    private ToggleButton tbNightMode;

    public RadarSettingDialog(Context context, boolean isNight) {
        super(context);
        setContentView(R.layout.dialog_radar_setting);
        initView();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Runs after initView so the field is bound. Because this happens inside the constructor,
        // a change listener that a caller adds later through the getter does not see this initial
        // state.
        tbNightMode.setChecked(isNight);

    }

    private void initView() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tbVoice = (ToggleButton) findViewById(R.id.tb_voice);
        tbShock = (ToggleButton) findViewById(R.id.tb_shock);
        tbScreen = (ToggleButton) findViewById(R.id.tb_screen);
        tbNightMode = (ToggleButton) findViewById(R.id.tb_night_mode);
    }

    public ToggleButton getTbVoice() {
        return tbVoice;
    }

    public ToggleButton getTbShock() {
        return tbShock;
    }

    public ToggleButton getTbScreen() {
        return tbScreen;
    }

    public ToggleButton getTbNightMode() {
        return tbNightMode;
    }
}
