/*
 * Base for centred two-button dialogs. The constructor inflates dialog_ask_common, keeps its views
 * in protected final fields and makes cancel dismiss the dialog. Subclasses and callers fill in
 * text through setTitleText, setContent or the getters, and attach the confirm handler themselves.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseCenterDialog;

/**
 * Centred message with cancel and confirm buttons (dialog_ask_common), shared by the ask and tip
 * dialogs. Cancel only dismisses until a subclass or caller sets its own handler.
 */
abstract class TwoButtonDialog extends BaseCenterDialog {

    protected final TextView tvTitle;
    protected final TextView tvContent;
    protected final TextView tvLink;
    protected final TextView tvCancel;
    protected final TextView tvConfirm;
    protected final View viewLine;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    TwoButtonDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_ask_common);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvLink = findViewById(R.id.tv_link);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        viewLine = findViewById(R.id.view_line);
        tvCancel.setOnClickListener(v -> dismiss());
    }

    /**
     * The title is made visible only here, so a subclass that never calls this keeps the
     * visibility the layout gives it.
     */
    protected void setTitleText(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public TextView getTvCancel() {
        return tvCancel;
    }

    public TextView getTvConfirm() {
        return tvConfirm;
    }

    /**
     * Unlike setTitleText, this leaves the content view's visibility unchanged.
     */
    public void setContent(String content) {
        tvContent.setText(content);
    }
}
