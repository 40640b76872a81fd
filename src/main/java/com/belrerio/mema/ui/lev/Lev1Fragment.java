/*
 * Shows the level 1 unlock page: the tip text gets level number 1, and two entries open further
 * screens. The first entry opens PendantActivity through jumpPage. The second opens
 * LevTrackActivity with the "lev" extra set to 1. initView runs from onCreateView, so the views
 * are found before onFragmentFirstVisible sets their text and listeners.
 */
package com.belrerio.mema.ui.lev;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.LevTrackActivity;
import com.belrerio.mema.PendantActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;

public class Lev1Fragment extends BaseFragment {

    private LinearLayout llLevPer1;
    private LinearLayout llLevPer2;
    private TextView tvTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_lev_1, container, false);
        initView(v);
        return v;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The unlock tip resource is a format string that takes this page's level number, here 1.
        String format = String.format(getResString(R.string.unlock_lev_tip), 1);
        tvTip.setText(format);
        llLevPer1.setOnClickListener(view -> jumpPage(PendantActivity.class));
        llLevPer2.setOnClickListener(view -> {
            // isFastClick drops rapid repeat taps so the track screen is not started twice; the
            // first entry does not apply this check here.
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, LevTrackActivity.class);
            intent.putExtra("lev", 1);
            startActivity(intent);
        });
    }

    private void initView(View v) {
        llLevPer1 = v.findViewById(R.id.ll_lev_per_1);
        llLevPer2 = v.findViewById(R.id.ll_lev_per_2);
        tvTip = v.findViewById(R.id.tv_tip);
    }
}
