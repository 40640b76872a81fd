/*
 * Shows the first consent dialog: fixed text with two linked titles, and buttons that dismiss and
 * report through CallBack. Agree also stores IS_AGREE_PRIVACY_FIRST as true through SPUtils before
 * calling onConfirm. Cancel only calls onCancel and leaves the stored flag untouched. Back presses
 * and outside touches are disabled, so one of the two buttons must be used.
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
import com.belrerio.mema.utils.SPUtils;

public class PrivacyStartDialog extends BaseCenterDialog {

    private CallBack callBack;

    public PrivacyStartDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy_start);
        TextView tvContent = findViewById(R.id.tv_content);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvAgree = findViewById(R.id.tv_agree);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append("感谢您使用Navihood APP!在您使用本软件过程中，我们可能会对您的部分个人信息进行采集、使用和共享。请你仔细阅读《用户协议》和《隐私政策》，并确定完全了解我们对您个人信息的处理规则，如果您同意《用户协议》和《隐私政策》，请点击“同意”开始使用Navihood，我们尽全力保护您的个人信息安全。");
        // 60 to 66, end exclusive, covers the first 《用户协议》. The same titles appear again later in
        // the sentence, but only these first occurrences are linked.
        spannableBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (callBack != null) {
                    callBack.onUserClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置文本的颜色
                ds.setColor(context.getResources().getColor(R.color.main_color));
                //去掉下划线
                ds.setUnderlineText(false);
            }
        }, 60, 66, 0);
        // 67 to 73 covers the first 《隐私政策》, which directly follows the 和 at index 66. Edits
        // earlier in the text shift both ranges.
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
                //设置文本的颜色
                ds.setColor(context.getResources().getColor(R.color.main_color));
                //去掉下划线
                ds.setUnderlineText(false);
            }
        }, 67, 73, 0);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spannableBuilder, TextView.BufferType.SPANNABLE);

        tvCancel.setOnClickListener(v -> {
            dismiss();
            if (callBack != null) {
                callBack.onCancel();
            }
        });
        tvAgree.setOnClickListener(v -> {
            dismiss();
            // The flag is written only on agree, and before onConfirm runs.
            SPUtils.putBoolean(SPUtils.IS_AGREE_PRIVACY_FIRST, true);
            if (callBack != null) {
                callBack.onConfirm();
            }
        });
        // With both off, the dialog closes only through the two buttons, so onCancel or onConfirm
        // always follows.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public interface CallBack {
        void onPrivacyClick();

        void onUserClick();

        void onCancel();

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
