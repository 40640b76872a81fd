/*
 * Shows three map-style tiles in a bottom sheet and highlights the selected one. The dialog
 * registers no click handlers itself. Callers get the tile containers through the getters, attach
 * their own listeners and call setSelect to move the highlight. The constructor's type matters
 * only when it is 1: the second and third tiles then get satellite and hybrid images and labels,
 * and for any other value they keep what the layout defines.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.utils.GlideUtils;

public class RouteMapTypeSelectDialog extends BaseBottomDialog {
    private RelativeLayout viewMapItem1, viewMapItem2, viewMapItem3;


    /**
     * The three container getters return the views looked up in initView, so they are only valid
     * after construction.
     */
    public RelativeLayout getViewMapItem1() {
        return viewMapItem1;
    }

    public RelativeLayout getViewMapItem2() {
        return viewMapItem2;
    }

    public RelativeLayout getViewMapItem3() {
        return viewMapItem3;
    }

    private ImageView ivMapType1, ivMapType2, ivMapType3;
    private TextView tvMapItem2, tvMapItem3;

    public RouteMapTypeSelectDialog(Context context, int type) {
        super(context);
        setContentView(R.layout.dialog_route_map_type_select);
        initView();
        // Images are loaded through GlideUtils, while the labels are set directly from string
        // resources.
        if (type == 1) {
            GlideUtils.loadRes(context, ivMapType2, R.drawable.ic_satellite_map);
            GlideUtils.loadRes(context, ivMapType3, R.drawable.ic_map_hybrid);
            tvMapItem3.setText(R.string.map_item3);
            tvMapItem2.setText(R.string.map_item2);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        viewMapItem1 = findViewById(R.id.view_map_item1);
        ivMapType1 = findViewById(R.id.iv_map_type_1);
        viewMapItem2 = findViewById(R.id.view_map_item2);
        ivMapType2 = findViewById(R.id.iv_map_type_2);
        tvMapItem2 = findViewById(R.id.tv_map_item2);
        viewMapItem3 = findViewById(R.id.view_map_item3);
        ivMapType3 = findViewById(R.id.iv_map_type_3);
        tvMapItem3 = findViewById(R.id.tv_map_item3);
    }

    /**
     * Exactly one tile gets the selected background and the other two get the normal one. For
     * example, setSelect(2) highlights ivMapType3. Any position outside 0 to 2 changes nothing, so
     * the previous highlight stays.
     */
    public void setSelect(int position) {
        switch (position) {
            case 0:
                ivMapType1.setBackgroundResource(R.drawable.bg_map_type_select_1);
                ivMapType2.setBackgroundResource(R.drawable.bg_map_type_normal);
                ivMapType3.setBackgroundResource(R.drawable.bg_map_type_normal);
                break;
            case 1:
                ivMapType1.setBackgroundResource(R.drawable.bg_map_type_normal);
                ivMapType2.setBackgroundResource(R.drawable.bg_map_type_select_1);
                ivMapType3.setBackgroundResource(R.drawable.bg_map_type_normal);
                break;
            case 2:
                ivMapType1.setBackgroundResource(R.drawable.bg_map_type_normal);
                ivMapType2.setBackgroundResource(R.drawable.bg_map_type_normal);
                ivMapType3.setBackgroundResource(R.drawable.bg_map_type_select_1);
                break;
        }
    }


}
