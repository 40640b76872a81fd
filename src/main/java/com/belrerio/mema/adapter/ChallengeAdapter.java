/*
 * Backs a list of ChallengeInfo items, inflating each row from the layout resource id the caller
 * passes to the constructor.
 */
package com.belrerio.mema.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.bean.ChallengeInfo;

public class ChallengeAdapter extends BaseQuickAdapter<ChallengeInfo, BaseViewHolder> {

    public ChallengeAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void convert(BaseViewHolder holder, ChallengeInfo challengeInfo) {
    }
}
