/*
 * Static helpers that show, hide or toggle the soft keyboard through the system
 * InputMethodManager, and set soft-input modes on activity or dialog windows. Activity-based
 * methods act on the currently focused view, while the view-only methods reach the service through
 * the MyApplication instance. Each method that fetches the service returns silently when it is
 * unavailable.
 */
package com.belrerio.mema.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.belrerio.mema.MyApplication;

public class KeyboardUtil {
    public static void showSoftInput(Activity activity) {
        // Falls back to a new, unattached View when nothing has focus, so the call below still
        // receives a non-null view.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void showSoftInput(Context context,View view) {
        // Making the view focusable in both modes before requesting focus lets it take focus even
        // if its layout did not declare it focusable, which the keyboard needs to target it.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }


    public static void showSoftInputTop(Context context,View view) {
        // The context must be an Activity; any other Context type throws ClassCastException here.
        Activity a = (Activity) context;
        // ADJUST_PAN pans the window so the focused view stays visible above the keyboard instead
        // of resizing the layout.
        a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        KeyboardUtil.showSoftInput(context,view);
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        // Hiding works through the window token of the focused view rather than the view itself.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // 隐藏
    public static void hideSoftInput(View view){
        // Uses the application context, so no Activity is needed, but the view must be attached to
        // supply a window token.
        InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * 设置软键盘始终隐藏
     */
    public static void hideSoftInput(Dialog dialog) {
        //隐藏软键盘
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * 软键盘是否显示
     */
    public static boolean isSoftInputShow(Activity activity) {
        // True only when a decor view exists, the input method is active and the window has a
        // focused view; keyboard visibility itself is not queried.
        return activity.getWindow().peekDecorView() != null &&
                ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).isActive() &&
                activity.getWindow().getCurrentFocus() != null;
    }

    // 切换键盘显示状态
    public static void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return;
        }
        // Hides the keyboard if it is showing, otherwise shows it with SHOW_FORCED.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

}
