/*
 * Hosts a single SharePicFragment for one motion record and closes when the close view is tapped.
 */
package com.belrerio.mema;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.ui.record.SharePicFragment;

public class ShareLongPicActivity extends BaseActivity {
    private LinearLayout viewClose;
    private SharePicFragment sharePicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_long_pic);

        initView();
        // motionId defaults to 0 when the extra is missing. It is handed to the fragment before
        // the transaction commits.
        long motionId = getIntent().getLongExtra("motionId", 0);
        sharePicFragment = new SharePicFragment();
        sharePicFragment.setMotionId(motionId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, sharePicFragment).commitAllowingStateLoss();

        viewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setApplyNavigationBars();
    }

    @Override
    public void onGetStorageSuccess() {
        super.onGetStorageSuccess();
        // The storage grant from BaseActivity is forwarded to the fragment only while the fragment
        // reports itself visible.
        if (sharePicFragment.isFragmentVisible()) {
            sharePicFragment.onGetStorageSuccess();
        }
    }

    private void initView() {
        viewClose = findViewById(R.id.view_close);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
