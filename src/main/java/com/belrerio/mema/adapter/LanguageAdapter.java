/*
 * Lists languages and marks one as selected with a tinted background and a check icon, by
 * comparing each row's index with selPos.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.LanguageInfo;

import java.util.List;

public class LanguageAdapter extends BaseQuickAdapter<LanguageInfo, BaseViewHolder> {

    /**
     * -1 matches no row, so nothing is marked until a position is set.
     */
    private int selPos=-1;

    public LanguageAdapter(int layoutResId, @Nullable List<LanguageInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LanguageInfo item) {
        View view_item = helper.getView(R.id.view_item);
        TextView tv_title = helper.getView(R.id.tv_title);
        ImageView iv_select = helper.getView(R.id.iv_select);
        // Index in the list, compared with selPos below.
        int pos = getItemPosition(item);
        tv_title.setText(item.getNameRes());
        if(selPos==pos){
            view_item.setBackgroundColor(getContext().getResources().getColor(R.color.color_E8FAF3));
            iv_select.setVisibility(View.VISIBLE);
        }else{
            view_item.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            iv_select.setVisibility(View.INVISIBLE);
        }
    }

    //记录当前选中的语言
    public void setSelPos(int sel){
        // Only stores the index; the caller must refresh the list for the mark to move.
        this.selPos=sel;
    }
    //获取当前选中的语言
    public int getSelPos(){
        return selPos;
    }
}
