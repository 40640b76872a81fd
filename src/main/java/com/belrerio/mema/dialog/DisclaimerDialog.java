/*
 * Shows a bottom-anchored disclaimer whose agreement title, the text between the 《 and 》 marks, is
 * drawn in the main color with no underline. The constructor builds a spannable copy of the
 * disclaimer string with a ClickableSpan over that range. It also installs LinkMovementMethod so
 * the span receives taps. The dialog closes on back or on an outside touch.
 */
package com.belrerio.mema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrerio.mema.R;

import java.util.Objects;

public class DisclaimerDialog extends Dialog {
    private Button btnConfirm;
    private CheckBox cbPrivacy;
    private TextView tvContent;

    public DisclaimerDialog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_disclaimer);
        initView();

        String disclaimer = context.getResources().getString(R.string.disclaimer);
        SpannableStringBuilder spannableInfo = new SpannableStringBuilder();
        spannableInfo.append(disclaimer);
        // Both marks must be in the string, with the opening one first, because a missing mark
        // yields -1 and setSpan rejects the range. The end index is increased by one so the
        // closing mark is included: marks at 10 and 15 cover characters 10 through 15.
        int agreementPosStart = disclaimer.indexOf("《");
        int agreementPosEnd = disclaimer.indexOf("》");
        spannableInfo.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(context.getResources().getColor(R.color.main_color));
                textPaint.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        }, agreementPosStart, agreementPosEnd + 1, 0);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spannableInfo, TextView.BufferType.SPANNABLE);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(getWindow()).getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Clearing the decor padding lets the content reach both screen edges and the bottom.
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(layoutParams);
    }

    private void initView() {
        cbPrivacy = findViewById(R.id.cb_privacy);
        tvContent = findViewById(R.id.tv_content);
        btnConfirm = findViewById(R.id.btn_confirm);
    }
}
