/*
 * Renders an ordered list of ProvinceEntity rows. An initial-letter header is shown only where the
 * letter changes from the row above, and the row whose id matches the selected id is coloured.
 * setSelectId only stores the id, so the caller must trigger a redraw for the colour to change.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.ProvinceEntity;

import java.util.List;

public class ProvinceAdapter extends BaseQuickAdapter<ProvinceEntity, BaseViewHolder> {

    public ProvinceAdapter(int layoutResId, @Nullable List<ProvinceEntity> data) {
        super(layoutResId, data);
    }

    /**
     * Id of the highlighted row; starts at -1.
     */
    private int selectId = -1;
    /**
     * Initial letter of the row above, compared against the row being bound.
     */
    private String lastFirst;
    @Override
    protected void convert(@NonNull BaseViewHolder helper, ProvinceEntity item) {

        TextView tvFirst = helper.getView(R.id.tv_first);
        TextView tvName = helper.getView(R.id.tv_name);


        tvFirst.setText(item.getFirst());
        tvName.setText(item.getProvName());

        // The header is decided by comparing with the previous entry in the data list, not with
        // the row bound last, so it stays correct when rows are bound out of order while
        // scrolling. Example: letters A, A, B show the letter on rows 0 and 2 only.
        if(getItemPosition(item) == 0){
            tvFirst.setVisibility(View.VISIBLE);
            lastFirst = item.getFirst();
        } else {
            lastFirst = getData().get(getItemPosition(item) - 1).getFirst();
            if(lastFirst.equals(item.getFirst())){
                // INVISIBLE rather than GONE keeps the letter column's width, so names stay
                // aligned.
                tvFirst.setVisibility(View.INVISIBLE);
            } else {
                tvFirst.setVisibility(View.VISIBLE);
            }
            lastFirst = item.getFirst();
        }

        if(item.getId() == selectId){
            tvName.setTextColor(getContext().getResources().getColor(R.color.main_color));
        } else {
            tvName.setTextColor(getContext().getResources().getColor(R.color.black_3));
        }

    }

    public void setSelectId(int id){
        selectId = id;
    }

}
