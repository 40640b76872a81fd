/*
 * Binds each NewsPicInfo to an item_news_pic cell: an entry without a file path shows the add
 * tile, and an entry with a path shows its local image through GlideUtils.loadLocal, along with a
 * close icon.
 */
package com.belrerio.mema.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.NewsPicInfo;
import com.belrerio.mema.utils.GlideUtils;

public class NewsPicAdapter extends BaseQuickAdapter<NewsPicInfo, BaseViewHolder> {

    public NewsPicAdapter() {
        super(R.layout.item_news_pic);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, NewsPicInfo info) {
        View vAdd = baseViewHolder.getView(R.id.view_add);
        ImageView iVPic = baseViewHolder.getView(R.id.iv_show);
        ImageView iVClose = baseViewHolder.getView(R.id.iv_close);

        // A null or empty path selects the add tile; INVISIBLE rather than GONE keeps the picture
        // and close views holding their space.
        if (TextUtils.isEmpty(info.getFilePath())){
            vAdd.setVisibility(View.VISIBLE);
            iVPic.setVisibility(View.INVISIBLE);
            iVClose.setVisibility(View.INVISIBLE);
        }else {
            vAdd.setVisibility(View.GONE);
            iVPic.setVisibility(View.VISIBLE);
            iVClose.setVisibility(View.VISIBLE);
            GlideUtils.loadLocal(getContext(),iVPic, info.getFilePath());
        }

    }
}
