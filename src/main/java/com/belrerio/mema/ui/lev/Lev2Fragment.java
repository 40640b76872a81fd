/*
 * Shows the level 2 unlock page: the tip text gets level number 2, and two entries open further
 * screens. The first entry opens PendantActivity. The second opens LevBgActivity with the "lev"
 * extra set to 2. initView runs from onCreateView, so the views are found before
 * onFragmentFirstVisible wires them.
 */
package com.belrerio.mema.ui.lev;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerio.mema.LevBgActivity;
import com.belrerio.mema.PendantActivity;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseFragment;

public class Lev2Fragment extends BaseFragment {

    private LinearLayout llLevPer1;
    private LinearLayout llLevPer2;
    private TextView tvTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_lev_2, container, false);
        initView(v);
        return v;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The unlock tip resource is a format string that takes this page's level number, here 2.
        String format = String.format(getResString(R.string.unlock_lev_tip), 2);
        tvTip.setText(format);
        llLevPer1.setOnClickListener(view -> {
            // Rapid repeat taps are dropped by isFastClick, so the screen is not started twice.
            if (isFastClick()) {
                return;
            }
            startActivity(new Intent(context, PendantActivity.class));
        });
        llLevPer2.setOnClickListener(view -> {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, LevBgActivity.class);
            // The target screen receives this page's level number under the "lev" key.
            intent.putExtra("lev", 2);
            startActivity(intent);
        });
    }


    private void initView(View v) {
        llLevPer1 = v.findViewById(R.id.ll_lev_per_1);
        llLevPer2 = v.findViewById(R.id.ll_lev_per_2);
        tvTip = v.findViewById(R.id.tv_tip);
    }
}
