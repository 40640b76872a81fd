/*
 * Integer ids for each chart kind, contiguous from 0 (speed) to 8 (core temperature).
 */
package com.belrerio.mema.constant;

public  interface ChartType {

     int CHART_SPEED = 0;
     int CHART_CADENCE = 1;
     int CHART_ALTITUDE = 2;  //海拔
     int CHART_HEART_RATE = 3;
     int CHART_POWER = 4;
     int CHART_TEMPERATURE = 5;
     int CHART_Moto_POWER = 6;
     int CHART_BALANCE_POWER = 7;
     int CHART_CORE_TEMPERATURE = 8;
}
