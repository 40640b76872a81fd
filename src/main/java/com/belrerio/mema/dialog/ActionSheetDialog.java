/*
 * Serves as the base for bottom sheets that fill up to four fixed rows of dialog_action_sheet.
 * Subclasses call item in their constructor once per row they use; rows never passed to item keep
 * the layout's own visibility.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

/**
 * Bottom list of up to four entries over a cancel button (dialog_action_sheet), shared by the
 * choice sheets. Cancel dismisses.
 */
abstract class ActionSheetDialog extends BaseBottomDialog {

    /**
     * Row ids in index order; item indexes straight into this array, so an index outside 0 to 3
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] IDS = {R.id.tv_item_1, R.id.tv_item_2, R.id.tv_item_3, R.id.tv_item_4};

    ActionSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_action_sheet);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Shows entry index (0 to 3) with the given text. A non-null action runs after the sheet is
     * dismissed; with null the caller sets the handler.
     */
    protected TextView item(int index, int textRes, Runnable action) {
        TextView tv = findViewById(IDS[index]);
        tv.setText(textRes);
        tv.setVisibility(View.VISIBLE);
        if (action != null) {
            tv.setOnClickListener(v -> {
                // The sheet is dismissed before the action runs, so an action that opens another
                // dialog does not have this sheet still showing.
                dismiss();
                action.run();
            });
        }
        return tv;
    }
}
