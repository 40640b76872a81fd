/*
 * Shows the level 6 unlock page with four entries, each guarded against rapid repeat taps. The
 * entries open PendantActivity, a medal dialog, LevBgActivity and WaterMarkActivity; the last two
 * receive "lev" set to 6. The medal dialog is built on first use, reused afterwards and closed
 * when the view is destroyed. Its unlocked or locked text depends on whether the user's stored
 * level is at least 6.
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
import com.belrerio.mema.WaterMarkActivity;
import com.belrerio.mema.base.BaseFragment;
import com.belrerio.mema.dialog.MedalDialog;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UserInfoHelper;

public class Lev6Fragment extends BaseFragment {

    private LinearLayout llLevPer1;
    private LinearLayout llLevPer2;
    private LinearLayout llLevPer3;
    private LinearLayout llLevPer4;
    private TextView tvTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_lev_6, container, false);
        initView(v);
        return v;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The unlock tip resource is a format string that takes this page's level number, here 6.
        String format = String.format(getResString(R.string.unlock_lev_tip), 6);
        tvTip.setText(format);
        llLevPer1.setOnClickListener(view -> {
            if (isFastClick()) {
                return;
            }
            startActivity(new Intent(context, PendantActivity.class));
        });
        llLevPer2.setOnClickListener(view -> {
            if (isFastClick()) {
                return;
            }
            // The second entry opens the medal dialog in place instead of starting another screen.
            showMedalDialog();
        });
        llLevPer3.setOnClickListener(view -> {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, LevBgActivity.class);
            // The third and fourth entries both pass level 6 under the "lev" key to their screens.
            intent.putExtra("lev", 6);
            startActivity(intent);
        });
        llLevPer4.setOnClickListener(view -> {
            if (isFastClick()) {
                return;
            }
            Intent intent = new Intent(context, WaterMarkActivity.class);
            intent.putExtra("lev", 6);
            startActivity(intent);
        });
    }

    /**
     * Created on the first tap and reused afterwards; onDestroyView closes it.
     */
    private MedalDialog medalDialog;

    private void showMedalDialog() {
        if (medalDialog == null) {
            medalDialog = new MedalDialog(context);
        }
        // Every field is rewritten on each show, so a reused dialog reflects the user's current
        // level.
        medalDialog.getTvTitle().setText(R.string.glory_medal);
        GlideUtils.loadRes(context, medalDialog.getIvShow(), R.drawable.ic_person_medal);
        // The medal shows as unlocked once the user's level reaches 6; for example, level 6 or 7
        // unlocks it and level 5 keeps it locked.
        if (UserInfoHelper.getInstance().getLevel() >= 6) {
            medalDialog.getTvState().setText(R.string.unlock_medal);
        } else {
            medalDialog.getTvState().setText(R.string.lock_medal);
        }
        // The condition text is a format string filled with the required level, 6, matching the
        // threshold checked above.
        String format = String.format(getResString(R.string.cond_glory), 6);
        medalDialog.getTvCondition().setText(format);
        medalDialog.show();
    }


    private void initView(View v) {
        llLevPer1 = v.findViewById(R.id.ll_lev_per_1);
        llLevPer2 = v.findViewById(R.id.ll_lev_per_2);
        llLevPer3 = v.findViewById(R.id.ll_lev_per_3);
        llLevPer4 = v.findViewById(R.id.ll_lev_per_4);
        tvTip = v.findViewById(R.id.tv_tip);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog was built with this fragment's context, so it is closed with the view to keep
        // it from outliving the page.
        closeDialogSafety(medalDialog);
    }
}
