/*
 * Lists cities under first-letter headers and highlights one selected city. A header letter shows
 * on the first row and on any row whose letter differs from the row above, so the data must be
 * sorted by that letter. Name colours follow selectId, which setSelectId changes without
 * refreshing the list.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.CityEntity;

import java.util.List;

public class CityAdapter extends BaseQuickAdapter<CityEntity, BaseViewHolder> {

    private String lastFirst;
    /**
     * -1 leaves every city unhighlighted unless a city actually has that id.
     */
    private int selectId = -1;

    public CityAdapter(int layoutId, List<CityEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, CityEntity cityEntity) {

        TextView tvFirst = holder.getView(R.id.tv_first);
        TextView tvName = holder.getView(R.id.tv_name);
        tvFirst.setText(cityEntity.getFirst());
        tvName.setText(cityEntity.getCityName());

        if (getItemPosition(cityEntity) == 0) {
            tvFirst.setVisibility(View.VISIBLE);
            lastFirst = cityEntity.getFirst();

        } else {
            // compare with the item above, items are not bound in list order when scrolling up
            lastFirst = getData().get(getItemPosition(cityEntity) - 1).getFirst();
            if (lastFirst.equals(cityEntity.getFirst())) {
                // INVISIBLE keeps the letter's width so names stay aligned; letters A, A, B show
                // the header on rows one and three only.
                tvFirst.setVisibility(View.INVISIBLE);

            } else {
                tvFirst.setVisibility(View.VISIBLE);
            }
            lastFirst = cityEntity.getFirst();
        }

        if(cityEntity.getId() == selectId){
            tvName.setTextColor(getContext().getResources().getColor(R.color.main_color));
        }else{
            tvName.setTextColor(getContext().getResources().getColor(R.color.black_3));
        }
    }

    public void setSelectId(int id) {
        // Only stores the id; the adapter must be refreshed for the highlight to move.
        selectId = id;
    }
}
