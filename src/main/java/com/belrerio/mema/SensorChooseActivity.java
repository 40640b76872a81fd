/*
 * Lists the data items a ride-screen slot can show and returns the one picked. Each row's index in
 * ITEMS is its code, so the array order is the code table. The caller's "position" extra is sent
 * back unchanged, so the caller knows which slot to update.
 */
package com.belrerio.mema;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.customview.CommonTitleView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Arrays;

/**
 * Picks what one data slot of the phone ride screen shows. The slot's "position" comes back with
 * the chosen item's code as "type" (the codes SensorHomeFragment stores: 0 ride time ... 17
 * calories).
 */
public class SensorChooseActivity extends BaseActivity {
    /** Item names by code. */
    private static final Integer[] ITEMS = {R.string.time_sport, R.string.total_time_details, R.string.distance_sport,
            R.string.speed, R.string.average_speed, R.string.maximum_speed,
            R.string.cadence, R.string.average_cadence, R.string.maximum_cadence,
            R.string.heart_rate, R.string.average_heart_rate, R.string.maximum_heart_rate,
            R.string.power, R.string.left_right_balance, R.string.avg_left_right_balance,
            R.string.average_power, R.string.maximum_power, R.string.calories};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        CommonTitleView ctvTitle = findViewById(R.id.ctv_title);
        ctvTitle.setBackClick(this);
        RecyclerView rvContent = findViewById(R.id.rv_content);
        BaseQuickAdapter<Integer, BaseViewHolder> adapter = new BaseQuickAdapter<Integer, BaseViewHolder>(
                android.R.layout.simple_list_item_1, Arrays.asList(ITEMS)) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, Integer name) {
                // Given an Integer, setText treats it as a string resource id and shows that
                // string.
                holder.setText(android.R.id.text1, name);
            }
        };
        // The third click argument is the row index, and it is returned as the code: the fourth
        // row, index 3, returns type 3, speed.
        adapter.setOnItemClickListener((a, view, type) -> {
            Intent data = new Intent();
            // Defaults to 0 when the caller passed no position.
            data.putExtra("position", getIntent().getIntExtra("position", 0));
            data.putExtra("type", type);
            setResult(RESULT_OK, data);
            finish();
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(adapter);
        setApplyStatusBars(ctvTitle);
        setApplyNavigationBars();
    }
}
