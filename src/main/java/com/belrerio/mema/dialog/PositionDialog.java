/*
 * Bottom dialog with a content line and two selectable rows, each made of an icon, a label and a
 * selection indicator. The class only binds these views and hands them out through getters.
 * Callers fill the text and images, add row listeners and show or hide ivSel1 and ivSel2 to mark
 * the chosen row.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

public class PositionDialog extends BaseBottomDialog {
    private TextView tvContent,tv1,tv2;

    private ImageView ivSel1,ivSel2,iv1,iv2;
    private LinearLayout view1,view2;


    public PositionDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_position);
        initView();
    }

    @Override
    public void show() {
        super.show();
    }


    /**
     * Runs after setContentView(R.layout.dialog_position). A view id missing from that layout
     * leaves its field null.
     */
    private void initView() {
        tvContent = findViewById(R.id.tv_content);
        view1 = findViewById(R.id.view_1);
        iv1 = findViewById(R.id.iv_1);
        tv1 = findViewById(R.id.tv_1);
        view2 = findViewById(R.id.view_2);
        iv2 = findViewById(R.id.iv_2);
        tv2 = findViewById(R.id.tv_2);
        ivSel1 = findViewById(R.id.iv_sel_1);
        ivSel2 = findViewById(R.id.iv_sel_2);
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public LinearLayout getView1() {
        return view1;
    }

    public ImageView getIv1() {
        return iv1;
    }

    public TextView getTv1() {
        return tv1;
    }

    public LinearLayout getView2() {
        return view2;
    }

    public ImageView getIv2() {
        return iv2;
    }

    public TextView getTv2() {
        return tv2;
    }

    public ImageView getIvSel1() {
        return ivSel1;
    }

    public ImageView getIvSel2() {
        return ivSel2;
    }
}
