/*
 * Uses ActionSheetDialog rows 0 and 1 with a null action, so the returned TextViews have no click
 * handler until the caller sets one. That handler must also dismiss the sheet itself.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.TextView;

import com.belrerio.mema.R;

/**
 * More menu of a bike: edit or delete. The caller sets both handlers.
 */
public class BikeDetailDialog extends ActionSheetDialog {

    private final TextView tvEdit;
    private final TextView tvDelete;

    public BikeDetailDialog(Context context) {
        super(context);
        tvEdit = item(0, R.string.views_edit, null);
        tvDelete = item(1, R.string.delete, null);
    }

    public TextView getTvEdit() {
        return tvEdit;
    }

    public TextView getTvDelete() {
        return tvDelete;
    }
}
