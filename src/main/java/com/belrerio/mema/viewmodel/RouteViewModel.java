/*
 * Holds one route's data in public fields: AMap and Mapbox lists of waypoints and track points,
 * altitude chart data, mark points, route and user ids, map type and the user's latitude and
 * longitude as strings.
 */
package com.belrerio.mema.viewmodel;

import androidx.lifecycle.ViewModel;

import com.amap.api.maps.model.LatLng;
import com.mapbox.geojson.Point;
import com.belrerio.mema.bean.DisEleListEleAnalysisVo;
import com.belrerio.mema.bean.MarkPointInfo;

import java.util.List;

public class RouteViewModel extends ViewModel {

    public List<LatLng> wptList;
    public List<LatLng> trkptList;
    /**
     * 海拔图表数据
     */
    public DisEleListEleAnalysisVo altitudeChartData;

    public List<MarkPointInfo> markPointInfoList;

    public int routeId;
    public long userId;
    public int mapType;
    public List<Point> mapbox_wptList;
    public List<Point> mapbox_trkptList;
    public String myLat;
    public String myLon;

    /**
     * Resets only altitudeChartData; every other field keeps its value.
     */
    public void clear() {
        altitudeChartData = null;
    }

}
