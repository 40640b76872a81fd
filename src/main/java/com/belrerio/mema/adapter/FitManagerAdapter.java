/*
 * Lists uploaded-file entries with a sport icon and file name, and lets the user pick several of
 * them while in select mode. Picked rows are tracked by file name in selectList, which callers
 * read through getSelectList. selectClick switches the mode, a tap on a row's select area toggles
 * its name, and deleteItem drops one name. After each change the adapter's own data is handed back
 * to setList so every row binds again, and convert redraws the check icons from selectList.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.FileUploadEntity;
import com.belrerio.mema.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FitManagerAdapter extends BaseQuickAdapter<FileUploadEntity, BaseViewHolder> {

    /**
     * Holds file names, not positions, so two entries with the same file name share one selected
     * state.
     */
    private final List<String> selectList = new ArrayList<>();

    private boolean selectFlag = false;

    public FitManagerAdapter(List<FileUploadEntity> data) {
        super(R.layout.item_fit_manager, data);
    }

    /**
     * The old flag is read before it is overwritten, so the list is emptied only when switching
     * into select mode from off; leaving select mode keeps the picked names.
     */
    public void selectClick(boolean selectFlag) {
        if (!this.selectFlag) {
            selectList.clear();
        }
        this.selectFlag = selectFlag;
        setList(getData());
    }

    /**
     * Only removes the entry's name from the selection and leaves the entry in the data. The loop
     * breaks right after remove, so the iterator is not advanced over the changed list.
     */
    public void deleteItem(FileUploadEntity fileUploadEntity) {
        for (String fileName : selectList) {
            if (fileName.equals(fileUploadEntity.getFileName())) {
                selectList.remove(fileName);
                break;
            }
        }
        setList(getData());
    }

    public List<String> getSelectList() {
        return selectList;
    }

    /**
     * Toggles the name: if it is present it is removed, and if it is absent it is added, so one
     * tap selects a row and a second tap unselects it.
     */
    private void addItem(String fileName) {
        boolean flag = true;
        for (String name : selectList) {
            if (fileName.equals(name)) {
                flag = false;
                selectList.remove(fileName);
                break;
            }
        }
        if (flag) {
            selectList.add(fileName);
        }
        setList(getData());
    }

    @Override
    protected void convert(BaseViewHolder holder, FileUploadEntity item) {
        ImageView ivType = holder.getView(R.id.iv_type);
        TextView tvName = holder.getView(R.id.tv_file_name);
        ImageView ivSelect = holder.getView(R.id.iv_select);
        View viewSelect = holder.getView(R.id.view_select);

        if (selectFlag) {
            ivSelect.setVisibility(View.VISIBLE);

            boolean flag = false;
            // Scans the names in order; the row shows the complete icon when its name is in
            // selectList and the unchecked icon otherwise.
            for (String name : selectList) {
                if (item.getFileName().equals(name)) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                ivSelect.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_filemanagement_complete));
            } else {
                ivSelect.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_filemanagement_unchecked));
            }
        } else {
            ivSelect.setVisibility(View.GONE);
        }
        ivType.setImageDrawable(ContextCompat.getDrawable(getContext(), AppUtils.getMotionTypeIcon(item.getSportsType())));
        tvName.setText(item.getFileName());

        viewSelect.setOnClickListener(v -> addItem(item.getFileName()));
    }
}
