/*
 * Lists team notices with their text and creation date, and shows the operation view only when the
 * permission value is 1 or 2.
 */
package com.belrerio.mema.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.TeamNoticeInfo;
import com.belrerio.mema.utils.DateUtils;

public class TeamNoticeAdapter extends BaseQuickAdapter<TeamNoticeInfo, BaseViewHolder> {

    /**
     * Defaults to 0, which hides view_op; setUserPermis does not refresh rows, so set it before
     * binding or notify afterwards.
     */
    private int userPermis;

    public TeamNoticeAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setUserPermis(int userPermis) {
        this.userPermis = userPermis;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TeamNoticeInfo item) {
        helper.setText(R.id.tv_content, item.getDesc());
        helper.setText(R.id.tv_date, DateUtils.longToString1(item.getCreateDate(), DateUtils.format24));
        View view_op = helper.getView(R.id.view_op);

        if (userPermis == 1 || userPermis == 2) {
            view_op.setVisibility(View.VISIBLE);
        } else {
            view_op.setVisibility(View.GONE);
        }
    }
}
