/*
 * Shows a bottom sheet of route actions (help, edit, rename, two copy rows, delete, reversal, back
 * to start) and forwards each tap to one caller-supplied listener. The constructor inflates the
 * layout, looks up the eight rows and registers the dialog itself as their click handler. onClick
 * maps the tapped view's id to one listener method. A row closes the sheet only when a listener is
 * set, so a caller that never calls setOnClickListener gets rows that do nothing. setNotOwner can
 * be called after construction to change which rows are shown.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;

public class RouteDetailDialog extends BaseBottomDialog implements View.OnClickListener {

    private LinearLayout viewHelp;
    private LinearLayout viewEdit;
    private LinearLayout viewCopy;
    /**
     * Second copy row; it triggers the same onCopy callback as viewCopy.
     */
    private LinearLayout viewCopy1;
    private LinearLayout viewReversal;
    private LinearLayout viewDelete;
    private LinearLayout viewRename;
    private LinearLayout viewBackStart;

    public RouteDetailDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_route_detail);
        // initView must run before the listener registrations below, or the row fields are still
        // null when setOnClickListener is called on them.
        initView();
        viewHelp.setOnClickListener(this);
        viewEdit.setOnClickListener(this);
        viewRename.setOnClickListener(this);
        viewCopy.setOnClickListener(this);
        viewDelete.setOnClickListener(this);
        viewCopy1.setOnClickListener(this);
        viewReversal.setOnClickListener(this);
        viewBackStart.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();

    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each branch dismisses the sheet before invoking the callback, and does neither when no
        // listener is set.
        if (id == R.id.view_help) {
            if (onClickListener != null) {
                dismiss();
                onClickListener.onHelp();
            }
        } else if (id == R.id.view_edit) {
            if (onClickListener != null) {
                dismiss();
                onClickListener.onEdit();
            }
        } else if (id == R.id.view_rename) {
            if (onClickListener != null) {
                dismiss();
                onClickListener.onRename();
            }
        } else if (id == R.id.view_copy || id == R.id.view_copy_1) {
            if (onClickListener != null) {
                dismiss();
                onClickListener.onCopy();
            }
        } else if (id == R.id.view_delete) {
            if (onClickListener != null) {
                dismiss();
                onClickListener.onDel();
            }
        } else if (id == R.id.view_reversal) {
            if (onClickListener != null) {
                dismiss();
                onClickListener.onReversal();
            }
        }else if (id == R.id.view_back_start) {
            if (onClickListener != null) {
                dismiss();
                onClickListener.onBackStart();
            }
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onEdit();

        void onCopy();

        void onDel();

        void onHelp();

        void onRename();

        void onReversal();
        void onBackStart();
    }

    private void initView() {
        viewHelp = findViewById(R.id.view_help);
        viewEdit = findViewById(R.id.view_edit);
        viewRename = findViewById(R.id.view_rename);
        viewCopy = findViewById(R.id.view_copy);
        viewDelete = findViewById(R.id.view_delete);
        viewCopy1 = findViewById(R.id.view_copy_1);
        viewReversal = findViewById(R.id.view_reversal);
        viewBackStart = findViewById(R.id.view_back_start);
    }


    /**
     * INVISIBLE hides copy and delete but keeps their space in the layout, while GONE removes edit
     * entirely; rename, the second copy row and reversal are forced visible. Help and
     * back-to-start are unchanged, and nothing here restores the owner view once it has been
     * called.
     */
    public void setNotOwner() {
        viewCopy.setVisibility(View.INVISIBLE);
        viewRename.setVisibility(View.VISIBLE);
        viewDelete.setVisibility(View.INVISIBLE);
        viewEdit.setVisibility(View.GONE);
        viewCopy1.setVisibility(View.VISIBLE);
        viewReversal.setVisibility(View.VISIBLE);
    }

}
