/*
 * Base for centred dialogs. Each time the dialog is shown, its window is centred at full width
 * with the height following the content, so the layout's own margins decide the visible width.
 */
package com.belrerio.mema.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belrerio.mema.R;

/**
 * Base of the centred dialogs: full width, in the middle of the screen. The layout sets its own
 * margins.
 */
public class BaseCenterDialog extends Dialog {

    public BaseCenterDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show(), so centre gravity and full width are applied again on
        // every show. With no window, the dialog keeps its style's defaults.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // 去边距，宽度由布局决定
            window.getDecorView().setPadding(0, 0, 0, 0);
            // The edited params take effect only when they are passed back through setAttributes.
            window.setAttributes(lp);
        }
    }
}
