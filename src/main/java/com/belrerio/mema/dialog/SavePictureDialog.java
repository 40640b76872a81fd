/*
 * The dialog writes nothing itself: save dismisses and then calls the listener, which checks
 * access and stores the image. Cancel only dismisses.
 */
package com.belrerio.mema.dialog;

import android.content.Context;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

/**
 * Shows the official account QR code with a button to save it to the gallery; the host does the
 * saving once storage access is granted.
 */
public class SavePictureDialog extends BaseCenterDialog {

    private SavePictureListener savePictureListener;

    public SavePictureDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_save_picture);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            dismiss();
            // With no listener set, save simply closes the dialog.
            if (savePictureListener != null) {
                savePictureListener.onSave();
            }
        });
    }

    public void setSavePictureListener(SavePictureListener savePictureListener) {
        this.savePictureListener = savePictureListener;
    }

    public interface SavePictureListener {
        void onSave();
    }
}
