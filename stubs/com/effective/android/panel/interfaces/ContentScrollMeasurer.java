// Stand-in for PanelSwitchHelper (com.effective.android.panel), not the library: how far the view
// with getScrollViewId() moves up when the keyboard opens.
package com.effective.android.panel.interfaces;

public interface ContentScrollMeasurer {
    int getScrollDistance(int defaultDistance);

    int getScrollViewId();
}
