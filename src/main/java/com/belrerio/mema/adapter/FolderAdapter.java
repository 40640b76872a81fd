/*
 * Binds a folder row with its name, a cover loaded from its first image's path and the number of
 * images it holds.
 */
package com.belrerio.mema.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.Folder;
import com.belrerio.mema.bean.Image;
import com.belrerio.mema.utils.GlideUtils;

import java.util.ArrayList;

public class FolderAdapter extends BaseQuickAdapter<Folder, BaseViewHolder> {

    public FolderAdapter() {
        super(R.layout.item_folder);
    }

    @Override
    protected void convert(BaseViewHolder holder, Folder item) {
        ImageView imageView = holder.getView(R.id.iv_show);
        ArrayList<Image> images = item.getImages();
        holder.setText(R.id.tv_name, item.getName());
        TextView textView = holder.getView(R.id.tv_num);
        // A null or empty image list shows a count of 0 and returns before the cover load, because
        // there is no first image to read.
        if (images == null || images.isEmpty()) {
            textView.setText("0");
            return;
        }
        GlideUtils.loadLocal(getContext(), imageView, item.getImages().get(0).getPath());
        // The count is the list size, so a folder with 12 images shows "12".
        textView.setText(String.valueOf(images.size()));
    }
}
