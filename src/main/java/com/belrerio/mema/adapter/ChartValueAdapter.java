/*
 * Fills a legend-style list with one row per chart line, showing the line's title, colour swatch,
 * value and unit at the x position of the entry set through setEntry. That one entry is shared by
 * all rows, and setEntry only stores it, so the caller must refresh the adapter for rows to
 * change. Each LineDataSet label must be a numeric type code, which picks the title, unit and
 * swatch drawable.
 */
package com.belrerio.mema.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.belrerio.mema.R;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

public class ChartValueAdapter extends BaseQuickAdapter<LineDataSet, BaseViewHolder> {

    /**
     * The highlighted chart entry whose x value is looked up in every data set; null until
     * setEntry is called.
     */
    private Entry e;
    public ChartValueAdapter() {
        super(R.layout.item_chart_value);
    }

    @Override
    protected void convert(BaseViewHolder holder, LineDataSet lineDataSet) {
        TextView tvType = holder.getView(R.id.tv_type_2);
        View viewType = holder.getView(R.id.view_type_2);
        TextView tvY = holder.getView(R.id.tv_y_2);
        TextView tvYUnit = holder.getView(R.id.tv_y_unit_2);

        // With no entry yet, rows keep the text and background of the inflated layout.
        if(e == null){
            return;
        }

        // the data set label holds the chart type as a number
        String type = lineDataSet.getLabel();
        // Every entry at that x is returned but only the first is shown. An empty result leaves
        // the value and unit untouched, while the title and swatch are still set.
        List<Entry> es = lineDataSet.getEntriesForXValue(e.getX());
        // Integer.parseInt throws NumberFormatException if the label is not a plain integer, and a
        // number with no case, such as 9, sets nothing. Codes: 0 speed, 1 cadence, 2 altitude, 3
        // heart rate, 4 power, 5 temperature, 6 assist power, 7 balance, 8 core temperature.
        switch (Integer.parseInt(type)){
            case 0:
                tvType.setText(R.string.speed);
                viewType.setBackgroundResource(R.drawable.bg_chart_speed_10);

                if(es.size() > 0){

                    // The text comes from the entry's attached data object, not its y value, so it
                    // is that object's string form; a missing data object prints as "null".
                    tvY.setText(String.valueOf(es.get(0).getData()));
                    // Speed, altitude and temperature units come from UnitConversionUtil rather
                    // than fixed strings.
                    tvYUnit.setText(UnitConversionUtil.getSpeedUnit());
                }
                break;
            case 2:
                tvType.setText(R.string.altitude);
                if(es.size() > 0){
                    tvY.setText(String.valueOf(es.get(0).getData()));
                    tvYUnit.setText(UnitConversionUtil.getAltitudeUnit());
                }
                viewType.setBackgroundResource(R.drawable.bg_chart_altitude_10);
                break;
            case 1:
                tvType.setText(R.string.cadence);

                if(es.size() > 0){
                    tvY.setText(String.valueOf(es.get(0).getData()));
                    tvYUnit.setText(R.string.cadence_unit);
                }
                viewType.setBackgroundResource(R.drawable.bg_chart_cadence_10);

                break;
            case 4:
                tvType.setText(R.string.ride_power);
                if(es.size() > 0){
                    tvY.setText(String.valueOf(es.get(0).getData()));
                    // Power and assist power use a literal "w" unit, while balance gets an empty
                    // unit.
                    tvYUnit.setText("w");
                }
                viewType.setBackgroundResource(R.drawable.bg_chart_power_10);

                break;
            case 3:
                tvType.setText(R.string.heart_rate);
                if(es.size() > 0){
                    tvY.setText(String.valueOf(es.get(0).getData()));
                    tvYUnit.setText(R.string.heart_unit);
                }
                viewType.setBackgroundResource(R.drawable.bg_chart_heart_rate_10);
                break;
            case 7:
                tvType.setText(R.string.balance_power);
                if(es.size() > 0){
                    tvY.setText(String.valueOf(es.get(0).getData()));
                    tvYUnit.setText("");
                }
                viewType.setBackgroundResource(R.drawable.bg_chart_balance_10);
                break;
            case 6:
                tvType.setText(R.string.assist_power);
                if(es.size() > 0){
                    tvY.setText(String.valueOf(es.get(0).getData()));
                    tvYUnit.setText("w");
                }
                viewType.setBackgroundResource(R.drawable.bg_chart_moto_10);
                break;
            case 5:
                tvType.setText(R.string.temperature);
                if(es.size() > 0){
                    tvY.setText(String.valueOf(es.get(0).getData()));
                    tvYUnit.setText(UnitConversionUtil.getTempUnit());
                }
                viewType.setBackgroundResource(R.drawable.bg_chart_temp_10);
                break;
            case 8:
                tvType.setText(R.string.core_heart_temp);
                if(es.size() > 0){
                    tvY.setText(String.valueOf(es.get(0).getData()));
                    tvYUnit.setText(UnitConversionUtil.getTempUnit());
                }
                viewType.setBackgroundResource(R.drawable.bg_chart_core_10);
                break;
        }
    }

    /**
     * Stores the entry only; the adapter must be notified afterwards so visible rows rebind with
     * it.
     */
    public void setEntry(Entry e){
        this.e = e;
    }
}
