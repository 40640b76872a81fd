/*
 * Lists medals in sections: header rows carry a title, and item rows show a medal image and its
 * name. The constructor gives the header layout to the base class and sets the item layout
 * separately. The stored Context is used for every Glide image load.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.MedalSection;
import com.belrerio.mema.network.bean.MedalInfo;
import com.belrerio.mema.utils.GlideUtils;

import java.util.List;

public class SectionMedalAdapter extends BaseSectionQuickAdapter<MedalSection, BaseViewHolder> {

    private final Context context;

    public SectionMedalAdapter(int normalLayoutRes, int headerRes, List<MedalSection> mData, Context context) {
        super(headerRes, mData);
        setNormalLayout(normalLayoutRes);
        this.context = context;
    }

    @Override
    protected void convertHeader(@NonNull BaseViewHolder baseViewHolder, MedalSection data) {
        if (data.isHeader()) {
            TextView lineView = baseViewHolder.getView(R.id.tv_line);
            // The first header has no divider above it; every later header shows tv_line to
            // separate it from the section before.
            if (getItemPosition(data) == 0) lineView.setVisibility(View.INVISIBLE);
            else lineView.setVisibility(View.VISIBLE);
            baseViewHolder.setText(R.id.tv_header, data.getHeaderInfo());
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MedalSection medalSection) {
        ImageView ivMedal = holder.getView(R.id.iv_medal);
        MedalInfo medalInfo = medalSection.getMedalInfo();
        // Only status "1" loads the full-colour image. Any other status, including null, loads the
        // grey URL.
        if("1".equals(medalInfo.getStatus())) {
            GlideUtils.loadImgByUrl(context, ivMedal, medalInfo.getMedalUrl());
        } else{
            GlideUtils.loadImgByUrl(context, ivMedal, medalInfo.getMedalGreyUrl());
        }
        holder.setText(R.id.tv_name, medalInfo.getMedalName());
    }
}
