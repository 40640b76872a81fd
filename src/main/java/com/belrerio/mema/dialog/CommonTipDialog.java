/*
 * Centered confirm or cancel prompt built on one layout with content, optional title, two buttons,
 * dividers and a bottom bar. Cancel always dismisses. The confirm button has no handler here, so
 * callers wire it through getTvConfirm. The remaining methods toggle visibility and texts to turn
 * the layout into variants such as confirm-only, buttonless, or titled.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;
import com.belrerio.mema.customview.MediumBoldTextView;

public class CommonTipDialog extends BaseCenterDialog {
    private MediumBoldTextView tvContent;
    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tvTitle;
    private View viewLine;
    private View viewLine2;
    private LinearLayout viewBottom;
    /**
     * Leaves the content text as the layout defines it until setContent is called.
     */
    public CommonTipDialog(@NonNull Context context) {
        super(context);


        setContentView(R.layout.dialog_common_tip);
        initView();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public CommonTipDialog(@NonNull Context context, String content) {
        super(context);
        setContentView(R.layout.dialog_common_tip);
        initView();
        tvContent.setText(content);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView() {
        tvContent = findViewById(R.id.tv_content);
        viewLine = findViewById(R.id.view_line);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvTitle = findViewById(R.id.tv_title);
        viewLine2 = findViewById(R.id.view_line_2);
        viewBottom = findViewById(R.id.view_bottom);

    }

    public TextView getTvConfirm() {
        return tvConfirm;
    }

    /**
     * Hides cancel and the divider beside it, leaving confirm as the only button.
     */
    public void setNoClose(){
        tvCancel.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
    }
    public void noLine(){
        viewLine.setVisibility(View.GONE);
        viewLine2.setVisibility(View.GONE);
    }
    public void setConfirmText(){
        tvConfirm.setText(R.string.confirm);
    }
    public void setConfirmText(String text){
        tvConfirm.setText(text);
    }
    public void setConfirmTextColor(int color){
        tvConfirm.setTextColor(color);
    }
    public void setCancelText(String text){
        tvCancel.setText(text);
    }
    public void setCancelText(){
       tvCancel.setText(R.string.cancel);
    }

    /**
     * Removes the entire button area, including both dividers and the bottom bar, and forces the
     * title visible. This leaves the user no button to close the dialog from.
     */
    public void setNoBtn() {
        tvCancel.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
        tvConfirm.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        viewLine2.setVisibility(View.GONE);
        viewBottom.setVisibility(View.GONE);
    }

    public void setContent(String content){
        tvContent.setText(content);
    }

    /**
     * The title is shown only once it is set, because visibility is switched on here.
     */
    public void setTitleText(String titleStr){
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(titleStr);
    }
}
