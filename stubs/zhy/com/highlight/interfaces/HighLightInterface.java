// Stand-in for the HighLight guide library (zhy.com.highlight), not the library: its callbacks.
package zhy.com.highlight.interfaces;

public interface HighLightInterface {
    interface OnClickCallback {
        void onClick();
    }

    interface OnLayoutCallback {
        void onLayouted();
    }
}
