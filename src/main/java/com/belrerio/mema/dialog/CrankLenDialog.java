/*
 * Bottom sheet for choosing a crank length on two wheels. The first wheel holds whole values from
 * 110 to 220. The second holds the tenths digit, 0 or 5, and is limited to just 0 when the first
 * wheel is at 220. The incoming length is split into floor and fraction to preselect both wheels.
 * Finish reports the two picked numbers to the optional Callback; cancel only dismisses.
 */
package com.belrerio.mema.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aigestudio.wheelpicker.WheelPicker;
import com.belrerio.mema.R;
import com.belrerio.mema.base.BaseBottomDialog;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class CrankLenDialog extends BaseBottomDialog implements View.OnClickListener {

    private TextView tvCancel;
    private TextView tvTitle;
    private TextView tvFinish;
    private WheelPicker wpItem1;
    private WheelPicker wpItem2;
    /**
     * Whole values 110 to 220, whose index is the value minus 110.
     */
    private final List<Integer> leftList;
    /**
     * Tenths digits allowed below the maximum: 0 and 5.
     */
    private final List<Integer> rightList;
    /**
     * Single 0 used at the top value, so 220.0 is the largest pick.
     */
    private final List<Integer> rightListMax;
    /**
     * Stays 0 when the whole part falls outside 110 to 220, so such a length opens on 110.
     */
    private int leftPos = 0;
    private Callback callback;


    public CrankLenDialog(@NonNull Context mContext,double cranLen) {
        super(mContext);
        setContentView(R.layout.dialog_height_imperial);
        initView();
        int left;
        double right;

        // For example, 172.5 gives left 172 and right 0.5.
        left = (int)Math.floor(cranLen);

        right = cranLen - left;

        System.out.println("整数部分："+left);
        System.out.println("小数部分："+right);
        leftList = new ArrayList<>();
        rightList = new ArrayList<>();
        rightListMax = new ArrayList<>();

        String title = getContext().getString(R.string.custom_crank_len) + "(" + UnitConversionUtil.getWheelUnit() + ")";
        tvTitle.setText(title);

        tvCancel.setOnClickListener(this);
        tvFinish.setOnClickListener(this);

        for (int i = 110; i <= 220; i++) {
            leftList.add(i);
        }
        wpItem1.setData(leftList);

        rightList.add(0);
        rightList.add(5);
        rightListMax.add(0);

        // Linear search for the whole part; 172 is found at index 62.
        for (int i = 0; i < leftList.size(); i++) {
            int data = leftList.get(i);
            if (data == left) {
                leftPos = i;
                break;
            }
        }

        wpItem1.post(new Runnable() {
            @Override
            public void run() {
                wpItem1.setSelectedItemPosition(leftPos);
            }
        });

        if (leftPos == leftList.size() - 1) {
            wpItem2.setData(rightListMax);

        } else {
            wpItem2.setData(rightList);

            // Exact comparison, so only a fraction of exactly 0.5 selects "5"; any other fraction
            // selects "0".
            if (right == 0.5){

                wpItem2.post(new Runnable() {
                    @Override
                    public void run() {
                        wpItem2.setSelectedItemPosition(1);
                    }
                });
            }else{
                wpItem2.post(new Runnable() {
                    @Override
                    public void run() {
                        wpItem2.setSelectedItemPosition(0);

                    }
                });
            }
        }
        wpItem1.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Swaps the second wheel's list whenever the first wheel moves onto or off its
                // last value.
                if (position == leftList.size() - 1) {
                    wpItem2.setData(rightListMax);
                } else {
                    wpItem2.setData(rightList);
                }
            }
        });

    }

    @Override
    public void show() {
        super.show();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_finish) {
            if (callback != null) {
                int left = leftList.get(wpItem1.getCurrentItemPosition());
                // Always indexes rightList. At the top value the only index is 0, which holds 0 in
                // both lists, so the result matches.
                int right = rightList.get(wpItem2.getCurrentItemPosition());
                Log.e("onClick","left=="+left);
                Log.e("onClick","right=="+right);
                // For example, 172 and 5 are reported as (172, 5), and the caller combines them.
                callback.onVal(left, right);
            }
            dismiss();
        }
    }

    private void initView() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvTitle = findViewById(R.id.tv_title);
        tvFinish = findViewById(R.id.tv_finish);
        wpItem1 = findViewById(R.id.wp_item1);
        wpItem2 = findViewById(R.id.wp_item2);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onVal(int length, int length2);
    }
}
