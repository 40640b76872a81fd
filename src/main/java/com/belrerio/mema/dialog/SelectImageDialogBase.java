/*
 * Action sheet with two working entries and a third, hidden one that is handed back to the caller.
 * Photo and album taps go to the listener field, which is read at tap time. The pendant row gets
 * no action here and stays GONE until the caller changes it through getTvPendant.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrerio.mema.R;

/**
 * Picture source sheet: take a photo or pick from the album. A pendant entry is there but hidden;
 * the caller may show it and give it a handler.
 */
public class SelectImageDialogBase extends ActionSheetDialog {

    private SelectImageDialogClickListener listener;
    private final TextView tvPendant;

    public SelectImageDialogBase(Context context) {
        super(context);
        item(0, R.string.views_take_photo, () -> {
            if (listener != null) {
                listener.clickPictures();
            }
        });
        item(1, R.string.views_album, () -> {
            if (listener != null) {
                listener.clickAlbum();
            }
        });
        // The row's TextView is kept so the caller can show it and attach a handler. No action is
        // passed here, so any click handling must be set on that view.
        tvPendant = item(2, R.string.views_pendant, null);
        tvPendant.setVisibility(View.GONE);
    }

    public TextView getTvPendant() {
        return tvPendant;
    }

    public void setSelectImageDialogClickListener(SelectImageDialogClickListener listener) {
        this.listener = listener;
    }

    public interface SelectImageDialogClickListener {
        void clickPictures();

        void clickAlbum();
    }
}
