/*
 * Bottom dialog offering two radar options as checkable rows: mode 1 checks the first row and any
 * other value checks the second. Tapping a row stores its mode, redraws both icons and reports it
 * through CallBack.onSet, but the dialog stays open. Only the close icon dismisses it.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

public class RadarDialog extends BaseBottomDialog {

    private ImageView ivClose;
    private LinearLayout viewLight1;
    private ImageView ivLight1;
    private LinearLayout viewLight2;
    private ImageView ivLight2;

    /**
     * The constructor never calls updateUi, so the icons show the layout's defaults until setMode
     * is called or a row is tapped.
     */
    private int mode;
    private CallBack callBack;

    /**
     * Redraws the icons for the given mode without calling onSet.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateUi();
    }

    public RadarDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_radar);
        initView();
        ivClose.setOnClickListener(v -> dismiss());
        viewLight1.setOnClickListener(v -> {
            mode = 1;
            updateUi();
            if (callBack != null) {
                callBack.onSet(mode);
            }
        });
        viewLight2.setOnClickListener(v -> {
            // The second row maps to 0, which updateUi treats like every value other than 1.
            mode = 0;
            updateUi();
            if (callBack != null) {
                callBack.onSet(mode);
            }
        });
    }

    private void updateUi() {
        if (mode == 1) {
            ivLight1.setImageResource(R.drawable.ic_check_3);
            ivLight2.setImageResource(R.drawable.ic_check_n_3);
        } else {
            ivLight1.setImageResource(R.drawable.ic_check_n_3);
            ivLight2.setImageResource(R.drawable.ic_check_3);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void initView() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        viewLight1 = (LinearLayout) findViewById(R.id.view_light_1);
        ivLight1 = (ImageView) findViewById(R.id.iv_light_1);
        viewLight2 = (LinearLayout) findViewById(R.id.view_light_2);
        ivLight2 = (ImageView) findViewById(R.id.iv_light_2);
    }

    public interface CallBack {
        void onSet(int mode);
    }


}
