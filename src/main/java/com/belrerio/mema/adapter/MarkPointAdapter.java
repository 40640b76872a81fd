/*
 * Binds MarkPointInfo to numbered rows with a 1-based index, type icon, up to three photos and a
 * localized type name. The three photo slots are filled from the right: the last photo always
 * lands in iv_3, and earlier photos take the slots to its left. The type name uses getSplit, which
 * picks the Chinese or other part of a comma-separated name based on Constant.isChinese.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.MarkPointInfo;
import com.belrerio.mema.db.entity.PointTypeEntity;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.GlideUtils;

import java.util.List;

public class MarkPointAdapter extends BaseQuickAdapter<MarkPointInfo, BaseViewHolder> {
    public MarkPointAdapter(int layoutResId, @Nullable List<MarkPointInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MarkPointInfo item) {
        int position = getItemPosition(item);
        // Positions start at 0, so the first row shows 1.
        helper.setText(R.id.tv_num,String.valueOf(position + 1));

        ImageView ivType = helper.getView(R.id.iv_type);
        ImageView ivPic1 = helper.getView(R.id.iv_1);
        ImageView ivPic2 = helper.getView(R.id.iv_2);
        ImageView ivPic3 = helper.getView(R.id.iv_3);
        PointTypeEntity entity = item.getPointTypeEntity();
        if (entity != null) {
            GlideUtils.loadImageUrl(ivType,entity.getPointsTypeUrl());
        }

        List<String> picList = item.getPicList();
        // Clears all three slots first so a recycled row shows no photos from its previous item;
        // slots this item doesn't use stay empty.
        Glide.with(getContext()).clear(ivPic1);
        Glide.with(getContext()).clear(ivPic2);
        Glide.with(getContext()).clear(ivPic3);
        // One photo fills iv_3, two fill iv_2 and iv_3, and three fill all slots. An empty list,
        // or one longer than three, leaves every slot empty.
        if (picList != null) {
            if (picList.size() == 1) {
                GlideUtils.loadImageUrl(ivPic3,picList.get(0));
            }else if (picList.size() == 2) {
                GlideUtils.loadImageUrl(ivPic2,picList.get(0));
                GlideUtils.loadImageUrl(ivPic3,picList.get(1));
            }else if (picList.size() == 3) {
                GlideUtils.loadImageUrl(ivPic1,picList.get(0));
                GlideUtils.loadImageUrl(ivPic2,picList.get(1));
                GlideUtils.loadImageUrl(ivPic3,picList.get(2));
            }
        }
        // Without a type entity the name is blank; otherwise getSplit takes part 0 or part 1 of
        // the comma-separated name.
        helper.setText(R.id.tv_name,entity != null ? getSplit(entity.getPointsName()) : "");
    }

    /**
     * Takes part 0 when Constant.isChinese is set and part 1 otherwise. A name with no comma gives
     * "" in the non-Chinese case.
     */
    private String getSplit(String key) {
        String[] split = key.split(",");
        if (Constant.isChinese) {
            if (split.length > 0) {
                return split[0];
            }
            return "";
        }else {
            if (split.length > 1) {
                return split[1];
            }
            return "";
        }
    }
}
