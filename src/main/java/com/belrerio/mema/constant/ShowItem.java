/*
 * Lists the items a data slot may show: ride totals, then live values with their averages and
 * maxima, then current_ and last_ variants. ordinal() follows declaration order, so inserting a
 * constant shifts every later ordinal.
 */
package com.belrerio.mema.constant;

/**
 * Data items a phone-ride data slot can show.
 */
public enum ShowItem {
    sport_time, total_time, sport_distance,
    speed, avg_speed, max_speed,
    cadence, avg_cadence, max_cadence,
    hrm, avg_hrm, max_hrm,
    power, avg_power, max_power,
    left_right_balance, avg_left_right_balance,
    calories,
    current_sport_time, current_avg_speed, current_max_speed, current_avg_cadence,
    current_max_cadence, current_avg_hrm, current_max_hrm, current_avg_power, current_max_power,
    last_sport_time, last_sport_distance, last_avg_speed, last_max_speed, last_avg_cadence,
    last_max_cadence, last_avg_hrm, last_max_hrm, last_avg_power, last_max_power
}
