/*
 * Full-height permission tip dialog with a title, content, cancel and confirm. The text is set
 * through setTitle and setContent, and each button closes the dialog before telling the optional
 * OnClickCallBack which one was pressed. Back and outside taps do nothing, and the window height
 * is recomputed in show from the current activity.
 */
package com.belrerio.mema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerio.mema.MyApplication;
import com.belrerio.mema.R;
import com.belrerio.mema.utils.AppUtils;

import java.util.Objects;

/**
 * 权限提示弹窗
 */
public class PermissionsTipDialog extends Dialog {

    private TextView tvTitle, tvContent, tvCancel, tvConfirm;
    private LinearLayout llBottom;
    private RelativeLayout viewRoot, viewAll, viewContent;
    private View viewLine, viewLine1;

    public PermissionsTipDialog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_permissions_tip);
        initView();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so any callback that shows another dialog or
                // reopens this one finds this one already closed.
                dismiss();
                if (onClickCallBack != null) {
                    onClickCallBack.onCancel();
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickCallBack != null) {
                    onClickCallBack.onConfirm();
                }
            }
        });
    }

    /**
     * A String argument selects this overload over Dialog.setTitle(CharSequence), so the text goes
     * into tvTitle rather than the window title.
     */
    public void setTitle(String s) {
        tvTitle.setText(s);
    }

    public void setContent(String s) {
        tvContent.setText(s);
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        viewLine = findViewById(R.id.view_line);
        llBottom = findViewById(R.id.ll_bottom);
        tvCancel = findViewById(R.id.tv_cancel);
        viewLine1 = findViewById(R.id.view_line_1);
        tvConfirm = findViewById(R.id.tv_confirm);
        viewRoot = findViewById(R.id.view_root);
        viewAll = findViewById(R.id.view_all);
        viewContent = findViewById(R.id.view_content);
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are applied after super.show. The height is the screen height minus
        // the current activity's status bar height, e.g. 2400 - 80 = 2320 px, so the dialog fills
        // the area below the status bar.
        int screenHeight = AppUtils.getScreenHeight(MyApplication.getInstance().getCurrentActivity());
        int statusBarHeight = AppUtils.getStatusBarHeight(MyApplication.getInstance().getCurrentActivity());
        int contentHeight = screenHeight - statusBarHeight;
        WindowManager.LayoutParams params = Objects.requireNonNull(getWindow()).getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = contentHeight;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }


    /**
     * Optional. Both button listeners check it for null, so without it the buttons only dismiss.
     */
    private OnClickCallBack onClickCallBack;

    public void setOnClickCallBack(OnClickCallBack onClickCallBack) {
        this.onClickCallBack = onClickCallBack;
    }

    public interface OnClickCallBack {

        void onCancel();

        void onConfirm();
    }
}
