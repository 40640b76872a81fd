/*
 * Small anchored popup that inflates the team-detail layout and exposes its notice and info text
 * views. Callers fill them through the getters and then call show with an anchor view.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerio.mema.R;
import com.belrerio.mema.utils.AppUtils;

public class MyPopup extends PopupWindow {

    private TextView tvNotice, tvInfo;

    public MyPopup(Context context) {
        super(context);
        setWidth(AppUtils.dipToPx(context, 120));   // PopupWindow宽度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  // PopupWindow高度
        setFocusable(true);   // 设置PopupWindow可获得焦点
        setTouchable(true);   // 设置PopupWindow可触摸
        setOutsideTouchable(true);   // 设置非PopupWindow区域可触摸
        // A transparent background means the popup draws no frame of its own. With focus and
        // outside touch enabled, a tap outside the popup closes it.
        setBackgroundDrawable(new ColorDrawable(0));

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_team_detail, null);
        setContentView(view);

        initView(view);

    }

    private void initView(View view) {
        tvNotice = view.findViewById(R.id.tv_notice);
        tvInfo = view.findViewById(R.id.tv_info);
    }

    public TextView getTvNotice() {
        return tvNotice;
    }

    public TextView getTvInfo() {
        return tvInfo;
    }

    public void show(Context context, View view) {
        // Drops below the anchor shifted 75dp left, so the 120dp-wide popup spans from 75dp before
        // the anchor's start edge to 45dp after it.
        this.showAsDropDown(view, -AppUtils.dipToPx(context, 75), 0, Gravity.START);  // 相对于锚点控件的位置（下方，向左偏移）
    }
}
