/*
 * Lists competition participants with a running number, name, avatar and national flag. The row
 * layout is passed in by the caller and must contain tv_no, tv_name, iv_avatar and
 * iv_national_flag.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.CompetitionPeople;
import com.belrerio.mema.utils.GlideUtils;

public class CompetitionPeopleAdapter extends BaseQuickAdapter<CompetitionPeople, BaseViewHolder> {
    public CompetitionPeopleAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, CompetitionPeople item) {
        if (item!=null){
            // The number is the item's position in the adapter's data plus one, so the first entry
            // shows 1.
            helper.setText(R.id.tv_no,String.valueOf(getItemPosition(item)+1));
            helper.setText(R.id.tv_name,item.getNickName());
            ImageView ivAvatar = helper.getView(R.id.iv_avatar);
            GlideUtils.loadImgAvatarUrl(getContext(),ivAvatar,item.getHeaderUrl());
            ImageView ivFlag= helper.getView(R.id.iv_national_flag);
            GlideUtils.loadImgByUrl(getContext(),ivFlag,item.getNationalFlag());
        }
    }
}
