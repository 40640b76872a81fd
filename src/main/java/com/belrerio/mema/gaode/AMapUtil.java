/*
 * Small AMap helpers: privacy consent setup, coordinate type conversion, and thinning a point list
 * to roughly 230 points.
 */
package com.belrerio.mema.gaode;

import android.content.Context;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class AMapUtil {

    public static void initMapPrivacy(Context context) {
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
    }


    /**
     * 把LatLng对象转化为LatLonPoint对象
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }


    /**
     * Lists over 230 points keep every (size/230 + 1)th point plus the last; e.g. 500 points give
     * step 2, indices 0,3,…,498, then 499, 168 points. Shorter lists come back as the same object.
     */
    public static List<LatLng> samplingLatLng(List<LatLng> points) {
        if (points.size() <= 230) {
            return points;
        } else {
            List<LatLng> latLngList = new ArrayList<>();
            int step = points.size() / 230;
            for (int i = 0; i < points.size(); i += (step + 1)) {
                latLngList.add(points.get(i));
            }
            latLngList.add(points.get(points.size() - 1));
            return latLngList;
        }
    }


}
