/*
 * Bottom sheet offering three LED image options, each row paired with a preview picture. The
 * constructor picks one of two layouts depending on whether the device name passes the B2 check.
 * It then looks up the views, fills the previews from bundled asset images and wires the close
 * icon to dismiss. The option rows get no handlers here; callers fetch them through the getters
 * and attach their own.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.ble.DeviceHelper;
import com.belrerio.mema.utils.GlideUtils;

public class AddLedImageDialog extends BaseBottomDialog {


    /**
     * 静态
     */
    private LinearLayout viewStatic;
    /**
     * 动态
     */
    private LinearLayout viewDy;
    /**
     * 弹幕
     */
    private LinearLayout viewBarrage;

    private ImageView ivClose;

    private ImageView ivStatic;

    private ImageView ivDy;

    private ImageView ivBarrage;


    public AddLedImageDialog(Context context, String deviceName) {
        super(context);
        if (DeviceHelper.isB2Device(deviceName)) {
            setContentView(R.layout.dialog_add_led_image_b2);
        } else {
            setContentView(R.layout.dialog_add_led_image);
        }
        // Views are bound only after setContentView, because findViewById searches the layout just
        // set. Both layouts must carry the same ids, or the matching fields end up null.
        initView();

        GlideUtils.loadAssets(context, ivStatic, "file:///android_asset/ic_led_static_show.png");
        GlideUtils.loadAssets(context, ivDy, "file:///android_asset/ic_led_dy_show.png");
        GlideUtils.loadAssets(context, ivBarrage, "file:///android_asset/ic_led_barrage_show.png");

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView() {
        viewStatic = (LinearLayout) findViewById(R.id.view_static);
        viewDy = (LinearLayout) findViewById(R.id.view_dy);
        viewBarrage = (LinearLayout) findViewById(R.id.view_barrage);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivStatic = (ImageView) findViewById(R.id.iv_static);
        ivDy = (ImageView) findViewById(R.id.iv_dy);
        ivBarrage = (ImageView) findViewById(R.id.iv_barrage);
    }

    /**
     * Exposes the static-option row so the caller can attach a click handler; the two getters
     * below serve the other rows the same way.
     */
    public LinearLayout getViewStatic() {
        return viewStatic;
    }

    public LinearLayout getViewDy() {
        return viewDy;
    }

    public LinearLayout getViewBarrage() {
        return viewBarrage;
    }
}
