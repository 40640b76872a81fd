/*
 * Centered notice showing the given content, with a single "look" button that has no handler here.
 * Callers obtain the button through getTvLook and decide what it does, including dismissing.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;
import com.belrerio.mema.customview.MediumBoldTextView;

public class CreateReverseDialog extends BaseCenterDialog {
    private MediumBoldTextView tvContent;
    private View viewLine;
    private TextView tvLook;

    public CreateReverseDialog(@NonNull Context context, String content) {
        super(context);
        setContentView(R.layout.dialog_create_reverse);
        initView();
        tvContent.setText(content);
    }

    private void initView() {
        tvContent = findViewById(R.id.tv_content);
        viewLine = findViewById(R.id.view_line);
        tvLook = findViewById(R.id.tv_look);
    }


    /**
     * The only exposed control. The class itself never dismisses the dialog.
     */
    public TextView getTvLook() {
        return tvLook;
    }


}
