/*
 * Offers three ways to choose a background. Album and camera both open SysTakePhotoActivity for a
 * result, forwarding the requested width and height with TakePhoto_type 2 or 1. The library option
 * only opens ZoneBgSelectActivity. A successful photo result is passed back to this screen's
 * caller under the same TakePhotosActivity_image key, and the screen closes.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;

public class ChangeBgActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleView ctvTitle;
    private TextView tvAlbum;
    private TextView tvTakePic;
    private TextView tvSelectLib;
    private int width;
    private int height;

    /**
     * Relays only a RESULT_OK result that carries data and a non-empty image path; a cancelled or
     * empty result leaves this screen open so another source can be picked.
     */
    private final ActivityResultLauncher<Intent> launcherTakePic = registerForActivityResult(new ActivityResultContracts.
            StartActivityForResult(), result -> {
        int resultCode = result.getResultCode();
        if (resultCode == RESULT_OK && result.getData() != null) {
            Intent data = result.getData();
            String picUrl = data.getStringExtra("TakePhotosActivity_image");
            if (!TextUtils.isEmpty(picUrl)) {
                Intent intent = new Intent();
                intent.putExtra("TakePhotosActivity_image", picUrl);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bg);
        initView();
        // Target size comes from the caller and defaults to 588 and 589 when the extras are
        // missing; both photo options forward it unchanged.
        width = getIntent().getIntExtra("width", 588);
        height = getIntent().getIntExtra("height", 589);
        ctvTitle.setBackClick(this);
        tvAlbum.setOnClickListener(this);
        tvTakePic.setOnClickListener(this);
        tvSelectLib.setOnClickListener(this);

        setApplyStatusBars(ctvTitle);

        setApplyNavigationBars();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_album) {
            Intent intent = new Intent(this, SysTakePhotoActivity.class);
            intent.putExtra("TakePhoto_type", 2);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            launcherTakePic.launch(intent);
        } else if (id == R.id.tv_select_lib) {
            // This option is not launched through launcherTakePic, so nothing it produces is
            // relayed back by this screen's result handler.
            jumpPage(ZoneBgSelectActivity.class);
        } else if (id == R.id.tv_take_pic) {
            Intent intent = new Intent(this, SysTakePhotoActivity.class);
            intent.putExtra("TakePhoto_type", 1);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            launcherTakePic.launch(intent);

        }
    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
        tvAlbum = findViewById(R.id.tv_album);
        tvTakePic = findViewById(R.id.tv_take_pic);
        tvSelectLib = findViewById(R.id.tv_select_lib);
    }
}
