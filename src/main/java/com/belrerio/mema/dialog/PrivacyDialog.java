/*
 * Shows the given consent text in a centred dialog and makes its first 《…》 title a link that calls
 * CallBack.onPrivacyClick. Agree dismisses the dialog and then calls onConfirm, while cancel only
 * dismisses it and calls nothing.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

public class PrivacyDialog extends BaseCenterDialog {

    private CallBack callBack;

    public PrivacyDialog(Context context, String content) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        TextView tvContent = findViewById(R.id.tv_content);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvAgree = findViewById(R.id.tv_agree);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append(content);
        // Only the first pair of marks is linked. The content must contain both marks, or indexOf
        // returns -1 and setSpan receives an invalid range.
        int startIndex = content.indexOf("《");
        int endIndex = content.indexOf("》");


        // The span ends at endIndex + 1 because the end is exclusive, so both brackets are
        // included. In "读《政策》", 《 is at 1 and 》 at 4, giving the span 1 to 5.
        spannableBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (callBack != null) {
                    callBack.onPrivacyClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.main_color));
                ds.setUnderlineText(false);//去掉下划线
            }
        }, startIndex, endIndex + 1, 0);
        // Without LinkMovementMethod, taps on the text never reach ClickableSpan.onClick.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spannableBuilder, TextView.BufferType.SPANNABLE);

        tvCancel.setOnClickListener(v -> {
            dismiss();
        });
        tvAgree.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) {
                callBack.onConfirm();
            }
        });
    }


    public interface CallBack {
        void onPrivacyClick();

        void onConfirm();
    }

    @Override
    public void show() {
        super.show();
    }


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
