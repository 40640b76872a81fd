/*
 * Shows a consent dialog with fixed text whose two bracketed titles are links: the first calls
 * onUserClick and the second onPrivacyClick. Both buttons dismiss the dialog before reporting
 * through CallBack, so it is already closed when the caller reacts. Back presses and outside
 * touches are disabled, so the user must pick one of the two buttons.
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

public class PrivacyHomeDialog extends BaseCenterDialog {

    private CallBack callBack;

    public PrivacyHomeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy_home);
        TextView tvContent = findViewById(R.id.tv_content);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvAgree = findViewById(R.id.tv_agree);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append("欢迎使用Navihood APP，在使用我们的产品或服务前请认真阅读《用户协议》和《隐私政策》。您需要同意并接受全部条款后方可开始我们的服务。");
        // The offsets are fixed: 34 to 40 covers 《用户协议》, with the end exclusive. Any edit to the
        // text before or inside the titles means these numbers must be recounted.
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
        }, 34, 40, 0);
        // 41 to 47 covers 《隐私政策》, starting just after the 和 at index 40.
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
        }, 41, 47, 0);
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
            if (callBack != null) {
                callBack.onConfirm();
            }
        });
        // Both are turned off so the dialog can only close through tvCancel or tvAgree, each of
        // which reaches a callback.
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
