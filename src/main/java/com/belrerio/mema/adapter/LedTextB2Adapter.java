/*
 * Previews each LED text item by passing its data to a LedB2View through setAllData. The view's
 * normal colour is set first, from the color_f9 resource.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.LedTextInfo;
import com.belrerio.mema.customview.LedB2View;

import java.util.List;

public class LedTextB2Adapter extends BaseQuickAdapter<LedTextInfo,BaseViewHolder> {

    public LedTextB2Adapter(int layoutResId, @Nullable List<LedTextInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LedTextInfo info) {
        LedB2View view_led = helper.getView(R.id.view_led);
        // The colour is read from resources on each bind, so it follows the current context's
        // theme values.
        view_led.setNormalColor(getContext().getResources().getColor(R.color.color_f9));
        view_led.setAllData(info.getData());
    }
}
