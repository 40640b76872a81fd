/*
 * Bottom-sheet dialog offering four mutually exclusive light choices, with rows 1 to 4 mapped to
 * the fixed mode values 7, 5, 12 and 4. The constructor inflates the layout, binds the views,
 * stores the starting mode, wires the row clicks and paints the selection once. Each row click
 * stores its mode, repaints through updateUi and reports the value to an optional CallBack. A row
 * tap does not close the dialog; only the close icon dismisses it. The caller can hide or show a
 * separate tip line.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

public class RadarLightDialog extends BaseBottomDialog {

    private ImageView ivClose;
    private LinearLayout viewLight1;
    private ImageView ivTitle1;
    private TextView tvLight1;
    private ImageView ivLight1;
    private LinearLayout viewLight2;
    private ImageView ivTitle2;
    private TextView tvLight2;
    private ImageView ivLight2;
    private LinearLayout viewLight3;
    private ImageView ivTitle3;
    private TextView tvLight3;
    private ImageView ivLight3;
    private LinearLayout viewLight4;
    private ImageView ivTitle4;
    private TextView tvLight4;
    private ImageView ivLight4;
    private TextView tvTip;

    /**
     * Currently selected mode, starting as the constructor argument and overwritten by row clicks.
     * Only 7, 5 and 12 pick their own row in updateUi; any other value highlights row 4.
     */
    private int mode;

    /**
     * Optional listener that stays null until setCallBack is called. Every click handler checks
     * it, so taps made before registration only update the UI.
     */
    private CallBack callBack;


    public RadarLightDialog(Context context, int mode) {
        super(context);
        setContentView(R.layout.dialog_radar_light);
        // initView must run before anything touches the view fields, because the listeners and
        // updateUi below dereference them.
        initView();
        this.mode = mode;

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        viewLight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 1 selects mode 7. The UI is repainted before the callback, so the highlight
                // already shows the new choice when the listener runs.
                RadarLightDialog.this.mode = 7;
                updateUi();
                if (callBack != null) {
                    callBack.onSet(RadarLightDialog.this.mode);
                }
            }
        });
        viewLight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 2 selects mode 5, following the same store, repaint, notify order as row 1.
                RadarLightDialog.this.mode = 5;
                updateUi();
                if (callBack != null) {
                    callBack.onSet(RadarLightDialog.this.mode);
                }
            }
        });
        viewLight3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 3 selects mode 12, with the same order of steps.
                RadarLightDialog.this.mode = 12;
                updateUi();
                if (callBack != null) {
                    callBack.onSet(RadarLightDialog.this.mode);
                }
            }
        });
        viewLight4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 4 selects mode 4. This value also lands in the else branch of updateUi, so
                // row 4 is the row shown for any unrecognised starting mode.
                RadarLightDialog.this.mode = 4;
                updateUi();
                if (callBack != null) {
                    callBack.onSet(RadarLightDialog.this.mode);
                }
            }
        });


        // Initial paint from the constructor argument. No callback fires here, so the listener
        // only hears about user taps.
        updateUi();

    }

    /**
     * Hides the tip when state is exactly 1 and shows it for any other value; for example, 0 and 2
     * both make it visible.
     */
    public void setTipState(int state){
        if(state == 1){
            tvTip.setVisibility(View.GONE);
        }else{
            tvTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repaints all four rows so exactly one is highlighted. The chosen row gets its selected title
     * icon, main_color text and the checked mark; the other rows get normal icons, black_3 text
     * and the unchecked mark. Row 4 has its own selected title variant, so the other three
     * branches reset it to the normal icon. Example: mode 12 highlights row 3, while mode 0 falls
     * to the else branch and highlights row 4.
     */
    private void updateUi() {
        if (mode == 7) {
            ivTitle1.setImageResource(R.drawable.ic_light_always_sel);
            ivTitle2.setImageResource(R.drawable.ic_flash_normal);
            ivTitle3.setImageResource(R.drawable.ic_alarm_normal);
            ivTitle4.setImageResource(R.drawable.ic_close_radar);
            tvLight1.setTextColor(getContext().getResources().getColor(R.color.main_color));
            tvLight2.setTextColor(getContext().getResources().getColor(R.color.black_3));
            tvLight3.setTextColor(getContext().getResources().getColor(R.color.black_3));
            tvLight4.setTextColor(getContext().getResources().getColor(R.color.black_3));
            ivLight1.setImageResource(R.drawable.ic_check_3);
            ivLight2.setImageResource(R.drawable.ic_check_n_3);
            ivLight3.setImageResource(R.drawable.ic_check_n_3);
            ivLight4.setImageResource(R.drawable.ic_check_n_3);
        } else if (mode == 5) {

            ivTitle1.setImageResource(R.drawable.ic_light_always);
            ivTitle2.setImageResource(R.drawable.ic_flash_sel);
            ivTitle3.setImageResource(R.drawable.ic_alarm_normal);
            ivTitle4.setImageResource(R.drawable.ic_close_radar);
            tvLight1.setTextColor(getContext().getResources().getColor(R.color.black_3));
            tvLight2.setTextColor(getContext().getResources().getColor(R.color.main_color));
            tvLight3.setTextColor(getContext().getResources().getColor(R.color.black_3));
            tvLight4.setTextColor(getContext().getResources().getColor(R.color.black_3));
            ivLight1.setImageResource(R.drawable.ic_check_n_3);
            ivLight2.setImageResource(R.drawable.ic_check_3);
            ivLight3.setImageResource(R.drawable.ic_check_n_3);
            ivLight4.setImageResource(R.drawable.ic_check_n_3);

        } else if (mode == 12) {
            ivTitle1.setImageResource(R.drawable.ic_light_always);
            ivTitle2.setImageResource(R.drawable.ic_flash_normal);
            ivTitle3.setImageResource(R.drawable.ic_alarm_sel);
            ivTitle4.setImageResource(R.drawable.ic_close_radar);
            tvLight1.setTextColor(getContext().getResources().getColor(R.color.black_3));
            tvLight2.setTextColor(getContext().getResources().getColor(R.color.black_3));
            tvLight3.setTextColor(getContext().getResources().getColor(R.color.main_color));
            tvLight4.setTextColor(getContext().getResources().getColor(R.color.black_3));
            ivLight1.setImageResource(R.drawable.ic_check_n_3);
            ivLight2.setImageResource(R.drawable.ic_check_n_3);
            ivLight3.setImageResource(R.drawable.ic_check_3);
            ivLight4.setImageResource(R.drawable.ic_check_n_3);

        } else {
            ivTitle1.setImageResource(R.drawable.ic_light_always);
            ivTitle2.setImageResource(R.drawable.ic_flash_normal);
            ivTitle3.setImageResource(R.drawable.ic_alarm_normal);
            ivTitle4.setImageResource(R.drawable.ic_close_radar_sel);
            tvLight1.setTextColor(getContext().getResources().getColor(R.color.black_3));
            tvLight2.setTextColor(getContext().getResources().getColor(R.color.black_3));
            tvLight3.setTextColor(getContext().getResources().getColor(R.color.black_3));
            tvLight4.setTextColor(getContext().getResources().getColor(R.color.main_color));
            ivLight1.setImageResource(R.drawable.ic_check_n_3);
            ivLight2.setImageResource(R.drawable.ic_check_n_3);
            ivLight3.setImageResource(R.drawable.ic_check_n_3);
            ivLight4.setImageResource(R.drawable.ic_check_3);
        }
    }

    /**
     * Replaces any previous listener. Passing null stops notifications but leaves selection and
     * repainting unchanged.
     */
    public void setCallBack(RadarLightDialog.CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Binds every view from dialog_radar_light. setContentView must have run first; otherwise the
     * lookups return null and later calls on these fields fail.
     */
    private void initView() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        viewLight1 = (LinearLayout) findViewById(R.id.view_light_1);
        ivTitle1 = (ImageView) findViewById(R.id.iv_title_1);
        tvLight1 = (TextView) findViewById(R.id.tv_light_1);
        ivLight1 = (ImageView) findViewById(R.id.iv_light_1);
        viewLight2 = (LinearLayout) findViewById(R.id.view_light_2);
        ivTitle2 = (ImageView) findViewById(R.id.iv_title_2);
        tvLight2 = (TextView) findViewById(R.id.tv_light_2);
        ivLight2 = (ImageView) findViewById(R.id.iv_light_2);
        viewLight3 = (LinearLayout) findViewById(R.id.view_light_3);
        ivTitle3 = (ImageView) findViewById(R.id.iv_title_3);
        tvLight3 = (TextView) findViewById(R.id.tv_light_3);
        ivLight3 = (ImageView) findViewById(R.id.iv_light_3);
        viewLight4 = (LinearLayout) findViewById(R.id.view_light_4);
        ivTitle4 = (ImageView) findViewById(R.id.iv_title_4);
        tvLight4 = (TextView) findViewById(R.id.tv_light_4);
        ivLight4 = (ImageView) findViewById(R.id.iv_light_4);
        tvTip = (TextView) findViewById(R.id.tv_tip);
    }

    /**
     * Receives the mode value of the row just tapped: 7, 5, 12 or 4.
     */
    public interface CallBack {
        void onSet(int mode);
    }
}
