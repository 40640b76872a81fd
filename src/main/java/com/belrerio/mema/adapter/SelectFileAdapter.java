/*
 * Lists files by name, putting each File's getName (its last path segment) into tv_name. The
 * starting list, which may be null, is given at construction.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;

import java.io.File;
import java.util.List;

public class SelectFileAdapter extends BaseQuickAdapter<File, BaseViewHolder> {

    public SelectFileAdapter(int layoutResId, @Nullable List<File> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, File item) {
        helper.setText(R.id.tv_name, item.getName());
    }
}
