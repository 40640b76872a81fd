/*
 * Action sheet that sends each of its three entries to one listener supplied by the caller. The
 * constructor adds the entries in order 0 to 2. Each callback reads the listener field only when
 * it is tapped, so setOnClickListener can be called at any time before the user taps.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

import com.belrerio.mema.R;

/**
 * Ways to add a route: plan one on the map, import a route file, or import from a linked
 * third-party account.
 */
public class SelectAddRouteDialog extends ActionSheetDialog {

    /**
     * Null until it is set. A tap with no listener does nothing.
     */
    private OnClickListener onClickListener;

    public SelectAddRouteDialog(Context context) {
        super(context);
        item(0, R.string.views_plan_route, () -> {
            if (onClickListener != null) {
                onClickListener.onAddRouteClick();
            }
        });
        item(1, R.string.views_import_file, () -> {
            if (onClickListener != null) {
                onClickListener.onImportClick();
            }
        });
        item(2, R.string.views_import_third, () -> {
            if (onClickListener != null) {
                onClickListener.onImportThird();
            }
        });
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onAddRouteClick();

        void onImportClick();

        void onImportThird();

        void onAddPoiClick();
    }
}
