/*
 * Center dialog that shows a medal. initView binds the title, state, condition and image views,
 * and callers reach them through the getters to fill them before showing. The confirm button only
 * dismisses the dialog.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

public class MedalDialog extends BaseCenterDialog {

    private TextView tvTitle,tvState,tvCondition,tvConfirm;
    private ImageView ivShow;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Caller-set int kept with the dialog. Nothing in this class reads it, so it only carries
     * whatever the caller stores through setId.
     */
    private int id;
    public MedalDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_medal);
        initView();
        // The listener is attached after initView because tvConfirm is null until initView binds
        // it.
        tvConfirm.setOnClickListener(view -> {
            dismiss();
        });
    }

    @Override
    public void show() {
        super.show();
    }
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvState = findViewById(R.id.tv_state);
        ivShow = findViewById(R.id.iv_show);
        tvCondition = findViewById(R.id.tv_condition);
        tvConfirm = findViewById(R.id.tv_confirm);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvState() {
        return tvState;
    }

    public ImageView getIvShow() {
        return ivShow;
    }

    public TextView getTvCondition() {
        return tvCondition;
    }

    public TextView getTvConfirm() {
        return tvConfirm;
    }
}
