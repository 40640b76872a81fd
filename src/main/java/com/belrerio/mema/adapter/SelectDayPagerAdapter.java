/*
 * Backs a pager of day pages. Each page holds a MotionInfoResponse whose rows fill an inner
 * RecyclerView, or an empty-state image and text when there are none. mList and timeList are
 * parallel lists, so page i's response and its selected time share index i, and getTime reads the
 * time for a pager position.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.network.bean.response.MotionInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class SelectDayPagerAdapter extends RecyclerView.Adapter<SelectDayPagerAdapter.MonthHolder> {

    /**
     * Kept the same length as timeList, since every add and clear touches both lists together.
     */
    private final List<MotionInfoResponse> mList = new ArrayList<>();
    private final List<Long> timeList = new ArrayList<>();

    private final Context mContext;

    public SelectDayPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Inserts at index and shifts later pages and times right by one. For example, index 0 puts
     * this page first.
     */
    public void setData(int index, MotionInfoResponse motionInfo, long selectTime, long currTime) {
        mList.add(index, motionInfo);
        timeList.add(index, selectTime);
    }

    public void setData(MotionInfoResponse motionInfo, long selectTime, long currTime) {
        mList.add(motionInfo);
        timeList.add(selectTime);
    }

    /**
     * Neither this method nor setData notifies the adapter, so a notify call is needed before the
     * pager redraws.
     */
    public void clearData() {
        mList.clear();
        timeList.clear();
    }


    public long getTime(int position) {
        return timeList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every page returns the same constant type, so all pages share the item_select_month
        // holder.
        return -2;
    }

    @NonNull
    @Override
    public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.item_select_month, parent, false);
        return new MonthHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
        MotionInfoResponse monthBean = mList.get(position);
        if (null != monthBean) {
            // A fresh layout manager and ItemCyclingDataAdapter are built on every bind, so a
            // recycled holder shows only the rows of the day it is now bound to.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            holder.itemSelect.setLayoutManager(layoutManager);
            ItemCyclingDataAdapter itemCyclingDataAdapter = new ItemCyclingDataAdapter(monthBean.getRows());
            holder.itemSelect.setAdapter(itemCyclingDataAdapter);

            // Null or empty rows still get an adapter, but the empty image and text are shown over
            // it.
            if (null == monthBean.getRows() || monthBean.getRows().size() == 0) {
                holder.ivEmpty.setVisibility(View.VISIBLE);
                holder.tvEmpty.setVisibility(View.VISIBLE);
            } else {
                holder.ivEmpty.setVisibility(View.GONE);
                holder.tvEmpty.setVisibility(View.GONE);
            }

        } else {
            // A null response shows only the empty state.
            holder.ivEmpty.setVisibility(View.VISIBLE);
            holder.tvEmpty.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    static class MonthHolder extends RecyclerView.ViewHolder {
        RecyclerView itemSelect;
        ImageView ivEmpty;
        TextView tvEmpty;

        MonthHolder(View view) {
            super(view);
            itemSelect = view.findViewById(R.id.rv_item_select);
            ivEmpty = view.findViewById(R.id.iv_empty);
            tvEmpty = view.findViewById(R.id.tv_empty);
        }
    }


}
