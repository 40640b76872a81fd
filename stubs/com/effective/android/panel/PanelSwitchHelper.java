// Stand-in for PanelSwitchHelper (com.effective.android.panel), not the library: watches the
// activity's window for the soft keyboard and edit-text focus, tells the listeners, moves the
// measured content views up by the keyboard height, and lets Back close the keyboard first. The
// layout has no panels, so no panel is ever shown.
package com.effective.android.panel;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.effective.android.panel.interfaces.ContentScrollMeasurer;
import com.effective.android.panel.interfaces.listener.OnEditFocusChangeListener;
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener;
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener;

import java.util.ArrayList;
import java.util.List;

public class PanelSwitchHelper {
    private final Activity mActivity;
    private final Builder b;
    private boolean mKeyboard;

    public static class Builder {
        private final Activity activity;
        private final List<OnKeyboardStateListener> keyboard = new ArrayList<>();
        private final List<OnEditFocusChangeListener> focus = new ArrayList<>();
        private final List<OnPanelChangeListener> panel = new ArrayList<>();
        private final List<ContentScrollMeasurer> scroll = new ArrayList<>();

        public Builder(Activity activity) { this.activity = activity; }

        public Builder addKeyboardStateListener(OnKeyboardStateListener l) { keyboard.add(l); return this; }
        public Builder addEditTextFocusChangeListener(OnEditFocusChangeListener l) { focus.add(l); return this; }
        public Builder addPanelChangeListener(OnPanelChangeListener l) { panel.add(l); return this; }
        public Builder addContentScrollMeasurer(ContentScrollMeasurer m) { scroll.add(m); return this; }
        /** Logging of the switching; this stand-in logs nothing. */
        public Builder logTrack(boolean log) { return this; }

        public PanelSwitchHelper build() { return new PanelSwitchHelper(this); }
    }

    private PanelSwitchHelper(Builder builder) {
        b = builder;
        mActivity = builder.activity;
        View root = mActivity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
            for (OnEditFocusChangeListener l : b.focus) {
                if (oldFocus instanceof EditText) l.onFocusChange(oldFocus, false);
                if (newFocus instanceof EditText) l.onFocusChange(newFocus, true);
            }
        });
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int height = root.getHeight() - r.bottom;
            boolean shown = height > root.getHeight() / 5;
            if (shown == mKeyboard) return;
            mKeyboard = shown;
            for (OnKeyboardStateListener l : b.keyboard) l.onKeyboardChange(shown, shown ? height : 0);
            for (OnPanelChangeListener l : b.panel) { if (shown) l.onKeyboard(); else l.onNone(); }
            for (ContentScrollMeasurer m : b.scroll) {
                View v = mActivity.findViewById(m.getScrollViewId());
                if (v != null) v.setTranslationY(shown ? -m.getScrollDistance(height) : 0);
            }
        });
    }

    /** Closes the keyboard if it is open; true when it did, so Back needs no other action. */
    public boolean hookSystemBackByPanelSwitcher() {
        if (!mKeyboard) return false;
        View focus = mActivity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        return true;
    }
}
