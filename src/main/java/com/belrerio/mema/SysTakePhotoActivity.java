/*
 * Launches one picker on the first start only. When the picker returns, its result code and data
 * are copied onto this activity, which then finishes, so the caller sees the picker's answer. The
 * crop size is passed on under different extra names for each picker.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belrerio.mema.base.BaseActivity;

/**
 * Picks one picture for its caller: "TakePhoto_type" 1 opens the camera (MyCameraXActivity), 2 the
 * album (SelectAlbumActivity). Both crop the picture and return its path under
 * "TakePhotosActivity_image"; that result is handed back unchanged. An optional "width"/"height"
 * pair sets the crop ratio.
 */
public class SysTakePhotoActivity extends BaseActivity {

    /**
     * Registered as a field so it exists before the activity starts, as the activity result API
     * requires; a cancelled pick is passed back the same way.
     */
    private final ActivityResultLauncher<Intent> launcherPick = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                setResult(result.getResultCode(), result.getData());
                finish();
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first start launches the picker; a recreated screen waits for its result.
        if (savedInstanceState != null) {
            return;
        }
        // -1 when the caller sets no size; the value is forwarded as it is and left to the picker.
        int width = getIntent().getIntExtra("width", -1);
        int height = getIntent().getIntExtra("height", -1);
        Intent intent;
        if (getIntent().getIntExtra("TakePhoto_type", 1) == 2) {
            intent = new Intent(this, SelectAlbumActivity.class);
            intent.putExtra("aspectX", width);
            intent.putExtra("aspectY", height);
        } else {
            intent = new Intent(this, MyCameraXActivity.class);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
        }
        launcherPick.launch(intent);
    }
}
