/*
 * Base for bottom sheet dialogs. Each time the dialog is shown, its window is placed at the bottom
 * of the screen at full width, and its height follows the content.
 */
package com.belrerio.mema.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belrerio.mema.R;

/**
 * Base of the bottom sheet dialogs: full width, stuck to the bottom of the screen.
 */
public class BaseBottomDialog extends Dialog {

    public BaseBottomDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show(), so bottom gravity and full width are applied again on
        // every show. With no window, the dialog keeps its style's defaults.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // 去边距，让内容贴到屏幕两边
            window.getDecorView().setPadding(0, 0, 0, 0);
            // The edited params take effect only when they are passed back through setAttributes.
            window.setAttributes(lp);
        }
    }
}
