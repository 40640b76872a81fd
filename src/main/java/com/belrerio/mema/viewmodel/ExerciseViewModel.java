/*
 * Holds live exercise data in public fields with no methods: the current realtime sample, session,
 * current-lap and previous-lap statistics, external sensor battery and RSSI by device id, and
 * navigation start and route points.
 */
package com.belrerio.mema.viewmodel;

import androidx.lifecycle.ViewModel;

import com.mapbox.geojson.Point;
import com.belrerio.mema.ble.sensor.RealtimeBean;
import com.belrerio.mema.ble.sensor.StatisticalBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExerciseViewModel extends ViewModel {

    public RealtimeBean mRealtimeBean = new RealtimeBean();
    public StatisticalBean sessionData = new StatisticalBean();
    public StatisticalBean lapData = new StatisticalBean();
    //上一圈数据
    public StatisticalBean lastLapData = new StatisticalBean();

    //***************************************传感器相关*******************************************
    public boolean hasPower = false;   //是否有功率传感器

    /**
     * Ordinary mutable instance ints, not static constants, so each ViewModel has its own copy and
     * any code can change them.
     */
    public int SENSOR_STATUS_DISCONNECT = 0;  //默认是未连接掉线或默认内置
    public int SENSOR_STATUS_CONNECT = 1;
    /**
     * Keyed by device id string; putting an id again replaces its earlier value.
     */
    public Map<String, Integer> batteryMap = new HashMap<>();   //外置Deviceid和电量
    public Map<String, Integer> rssiMap = new HashMap<>();      //外置Deviceid和rssi





    //***************************************导航相关**********************************************
    public double startLatitude = 0;         //导航起点（纬度）
    public double startLongitude = 0;        //导航起点（经度）

    public List<Point> routeCoordinates = new ArrayList<>();      //mapbox坐标点
}
