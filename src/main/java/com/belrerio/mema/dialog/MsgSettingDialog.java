/*
 * Bottom dialog for message reminder settings. initView binds two row layouts, and callers add
 * their own click handling through getView1 and getView2, since this class sets no listeners.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.widget.LinearLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

/**
 * 消息提醒弹窗
 */
public class MsgSettingDialog extends BaseBottomDialog {

    private LinearLayout view1, view2;

    public MsgSettingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_msg_setting);
        initView();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Must run after setContentView, otherwise findViewById returns null.
     */
    private void initView() {

        view1 = findViewById(R.id.view_1);
        view2 = findViewById(R.id.view_2);

    }

    public LinearLayout getView1() {
        return view1;
    }

    public LinearLayout getView2() {
        return view2;
    }
}
