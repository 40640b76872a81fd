/*
 * Shows a screen whose title is the localized name for the product number passed in the intent;
 * the mac extra is stored next to it.
 */
package com.belrerio.mema;

import android.os.Bundle;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.belrerio.mema.utils.Constant;

public class DevPositionActivity extends BaseActivity {

    private CommonTitleView ctvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_position);
        initView();
        mac = getIntent().getStringExtra("mac");
        productNo = getIntent().getStringExtra("productNo");
        ctvTitle.setBackClick(this);
        // productNo must be a numeric string that has an entry in deviceInfoSparseArray; a missing
        // or non-numeric extra makes parseInt throw, and an unknown key returns null.
        ctvTitle.changeTitle(getResString(Constant.deviceInfoSparseArray.get(Integer.parseInt(productNo)).getName()));

    }

    private void initView() {
        ctvTitle = findViewById(R.id.ctv_title);
    }

    private String mac;
    private String productNo;
}
