/*
 * Lists common-problem entries, showing one of three name fields in each row, chosen by a single
 * type that applies to the whole list.
 */
package com.belrerio.mema.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.response.CommonProblemResponse;

import java.util.List;

/**
 * 常见问题
 */
public class CommonProblemAdapter extends BaseQuickAdapter<CommonProblemResponse, BaseViewHolder> {
    
    private int showType;

    public CommonProblemAdapter() {
        super(R.layout.item_common_problem);
    }


    /**
     * The type is stored before setList, so the rows that setList rebinds already use it: 0 shows
     * getEnName, 1 shows getName and 2 shows getEsName, and any other value sets no text.
     */
    public void changeType(int showType, List<CommonProblemResponse> list) {
        this.showType = showType;
        setList(list);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonProblemResponse item) {
        switch (showType) {
            case 0:
                helper.setText(R.id.tv_content, item.getEnName());
                break;
            case 1:
                helper.setText(R.id.tv_content, item.getName());
                break;
            case 2:
                helper.setText(R.id.tv_content, item.getEsName());
                break;
        }

    }
}
