/*
 * Fills one row of a lap table from a CustomLap, with the layout and list supplied by the caller.
 * Counts, heart rate, cadence and climb values are printed as they are, and power gets a "W"
 * suffix. Time, temperature, max speed and altitude go through UnitConversionUtil, so they follow
 * the user's unit setting and carry the matching unit label.
 */
package com.belrerio.mema.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.bean.CustomLap;
import com.belrerio.mema.utils.UnitConversionUtil;

import java.util.List;

public class CustomLapAdapter extends BaseQuickAdapter<CustomLap, BaseViewHolder> {

    public CustomLapAdapter(int res, List<CustomLap> list) {
        super(res, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, CustomLap info) {
        holder.setText(R.id.tv_no, String.valueOf(info.getNum()));
        // The time is cast to int before formatting, so any fraction of a second is dropped.
        holder.setText(R.id.tv_time, UnitConversionUtil.timeToHMS((int) info.getTime()));
        holder.setText(R.id.tv_hrm, String.valueOf(info.getAvgHrm()));
        holder.setText(R.id.tv_rise, String.valueOf(info.getRise()));
        holder.setText(R.id.tv_descent, String.valueOf(info.getDescent()));
        holder.setText(R.id.tv_speed, String.valueOf(info.getAvgSpeed()));

        holder.setText(R.id.tv_power, info.getAvgPower() + "W");
        holder.setText(R.id.tv_cadence, String.valueOf(info.getAvgCadence()));
        holder.setText(R.id.tv_max_hrm, String.valueOf(info.getMaxHrm()));
        holder.setText(R.id.tv_max_cadence, String.valueOf(info.getMaxCadence()));
        holder.setText(R.id.tv_max_power, info.getMaxPower() + "W");
        // Both the value and the unit come from UnitConversionUtil, which keeps the number and its
        // label consistent.
        holder.setText(R.id.tv_avg_temp, UnitConversionUtil.temperatureData(info.getAvgTemp()) + UnitConversionUtil.getTempUnit());
        holder.setText(R.id.tv_max_temp, UnitConversionUtil.temperatureData(info.getMaxTemp()) + UnitConversionUtil.getTempUnit());
        holder.setText(R.id.tv_max_speed, UnitConversionUtil.speedData(info.getMaxSpeed()) + UnitConversionUtil.getSpeedUnit());

        // The cast applies to the converted altitude before concatenation and truncates toward
        // zero: 123.7 becomes "123" followed by the unit.
        holder.setText(R.id.tv_max_altitude, (int) UnitConversionUtil.altitudeData(info.getMaxAltitude()) + UnitConversionUtil.getAltitudeUnit());
        holder.setText(R.id.tv_min_altitude, (int) UnitConversionUtil.altitudeData(info.getMinAltitude()) + UnitConversionUtil.getAltitudeUnit());

    }
}
