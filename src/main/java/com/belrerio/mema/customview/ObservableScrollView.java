/*
 * A ScrollView that forwards every scroll change to one optional listener, then calls it again
 * whenever the visible bottom edge has reached the end of the first child. Both calls happen only
 * while a listener is set.
 */
package com.belrerio.mema.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScrolled(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);

        void onScrollToBottom(ObservableScrollView scrollView);
    }

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener, the bottom check is skipped entirely.
        if (onScrollListener != null) {
            onScrollListener.onScrolled(this, l, t, oldl, oldt);
            // Check if scrolled to the bottom
            if (getChildAt(0).getMeasuredHeight() <= getMeasuredHeight() + getScrollY()) {
                // Bottom means child height ≤ view height + scrollY, e.g. 2000 ≤ 800 + 1200 fires;
                // it fires on every scroll change at the bottom, not once per arrival.
                onScrollListener.onScrollToBottom(this);
            }
        }
    }
}
