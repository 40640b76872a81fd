/*
 * Offers three mutually exclusive light options in a bottom dialog, mapped to the mode values 11,
 * 4 and 12 in order. Tapping an option stores its mode, redraws the check marks through updateUi
 * and reports the mode through CallBack. The close icon only dismisses the dialog.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

public class LedImageLightDialog extends BaseBottomDialog  {

    private ImageView ivClose;

    private View viewLight1;

    private ImageView ivLight1;

    private View viewLight2;
    private ImageView ivLight2;

    private View viewLight3;
    private ImageView ivLight3;
    /**
     * Holds 11, 4 or 12 after a tap; the starting value comes from the caller and can be any
     * number.
     */
    private int mode;

    public LedImageLightDialog(Context context,int mode) {
        super(context);
        setContentView(R.layout.dialog_led_image);
        initView();
        // Set after initView but before the updateUi call at the end of the constructor, so the
        // first render shows the caller's mode.
        this.mode=mode;
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        viewLight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports even if this option is already selected; the check marks are updated
                // before the callback runs.
                LedImageLightDialog.this.mode=11;
                updateUi();
                if(callBack!=null){
                    callBack.onSet(LedImageLightDialog.this.mode);
                }
            }
        });

        viewLight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LedImageLightDialog.this.mode=4;
                updateUi();
                if(callBack!=null){
                    callBack.onSet(LedImageLightDialog.this.mode);
                }
            }
        });

        viewLight3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LedImageLightDialog.this.mode=12;
                updateUi();
                if(callBack!=null){
                    callBack.onSet(LedImageLightDialog.this.mode);
                }
            }
        });

        updateUi();

    }

    /**
     * Checks option 1 for mode 11, option 3 for 12 and option 2 for any other value, so a starting
     * mode such as 0 shows the second option checked.
     */
    private void updateUi() {
        if(mode==11){
            ivLight1.setImageResource(R.drawable.ic_check_3);
            ivLight2.setImageResource(R.drawable.ic_check_n_3);
            ivLight3.setImageResource(R.drawable.ic_check_n_3);
        }else if(mode==12){
            ivLight1.setImageResource(R.drawable.ic_check_n_3);
            ivLight2.setImageResource(R.drawable.ic_check_n_3);
            ivLight3.setImageResource(R.drawable.ic_check_3);
        }else{
            ivLight1.setImageResource(R.drawable.ic_check_n_3);
            ivLight2.setImageResource(R.drawable.ic_check_3);
            ivLight3.setImageResource(R.drawable.ic_check_n_3);
        }
    }


    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private CallBack callBack;

    /**
     * Finds the tappable containers and their check icons; the constructor calls this before
     * attaching listeners.
     */
    private void initView() {
        ivClose = (ImageView) findViewById(R.id.iv_close);

        viewLight1 = (View)findViewById(R.id.view_light_1);
        ivLight1 = (ImageView) findViewById(R.id.iv_light_1);

        viewLight2 = (View)findViewById(R.id.view_light_2);
        ivLight2 = (ImageView) findViewById(R.id.iv_light_2);

        viewLight3 = (View)findViewById(R.id.view_light_3);
        ivLight3 = (ImageView) findViewById(R.id.iv_light_3);

    }


    public interface CallBack {

        void onSet(int mode);

    }
}
