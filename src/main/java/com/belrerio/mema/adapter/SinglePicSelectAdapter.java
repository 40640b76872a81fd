/*
 * Shows a grid of images in which at most one can be selected, plus camera entries for items whose
 * path is empty. Selection is held in selSparseArray, keyed by adapter position. A click on an
 * unselected picture reports its path, replaces the stored entry and rebinds all rows, so only
 * that row shows its marker.
 */
package com.belrerio.mema.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.Image;
import com.belrerio.mema.utils.GlideUtils;

public class SinglePicSelectAdapter extends BaseQuickAdapter<Image, BaseViewHolder> {

    public SinglePicSelectAdapter() {
        super(R.layout.item_single_pic_select);
    }

    /**
     * The array is keyed by item position, not by image, so after the list is reordered the marker
     * stays at the same index. It is cleared before each put, so it never holds more than one
     * entry.
     */
    private final SparseArray<Image> selSparseArray = new SparseArray<>();

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Image picModel) {
        View view_item = baseViewHolder.getView(R.id.view_item);
        // view_item is the selection marker and is visible only for the row whose position is
        // stored.
        if (selSparseArray.get(getItemPosition(picModel), null) == null) {
            view_item.setVisibility(View.INVISIBLE);
        } else {
            view_item.setVisibility(View.VISIBLE);
        }
        View mImageView = baseViewHolder.getView(R.id.view_take_pic);

        // An empty or null path marks the camera entry. Its click goes to onTakePic, and the
        // picture view is left untouched.
        if (TextUtils.isEmpty(picModel.getPath())) {
            // 显示拍照按钮
            mImageView.setVisibility(View.VISIBLE);
            // 相机点击监听回调
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onTakePic();
                    }
                }
            });
        } else {
            mImageView.setVisibility(View.INVISIBLE);
            ImageView pic = (ImageView) baseViewHolder.getView(R.id.iv_pic);

            GlideUtils.loadLocal(getContext(), pic, picModel.getPath());

            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the picture that is already selected does nothing, so a selection
                    // cannot be cleared from here.
                    if (selSparseArray.get(getItemPosition(picModel), null) == null) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onSelect(picModel.getPath());
                        }
                        selSparseArray.clear();
                        selSparseArray.put(getItemPosition(picModel), picModel);
                        notifyDataSetChanged();
                    }
                }
            });

        }
    }

    private onItemClickListener onItemClickListener;

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener {
        void onSelect(String path);

        void onTakePic();
    }
}
